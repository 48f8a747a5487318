/*
 * Tests the main settings screen and the wallpaper gallery: the enable checkbox and the lock
 * service, the overlay-permission request, the lock-type dialog, the rows that open other screens
 * or the store, picking a device picture, the rate prompt and the gallery's pages. setUp grants
 * overlay permission so opening the screen queues no permission request unless a test revokes it;
 * open then empties the queues of whatever the screen started or stopped while opening, so each
 * test sees only the intents its own clicks produce. Assertions read ShadowApplication's queues of
 * started activities and services, and two preference stores: the default shared preferences for
 * service_enabled and the MainPreferenceActivity.PREFS file for lock type, passcode and
 * backgrounds.
 */
package com.allevo.apps.lockscreenzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.Gallery;

import com.allevo.apps.lockscreenzip.gallery.GalleryBackground;
import com.allevo.apps.lockscreenzip.passcode.ActivityPassCodeChange;
import com.allevo.apps.lockscreenzip.passcode.ActivityPassCodeNew;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private ShadowApplication shadowApp;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        prefs = app.getSharedPreferences(MainPreferenceActivity.PREFS, 0);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private MainPreferenceActivity open() {
        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        while (shadowApp.getNextStartedActivity() != null) ;
        while (shadowApp.getNextStoppedService() != null) ;
        // Started services are cleared in one step, so a service started while opening is not
        // mistaken for one started by a click.
        shadowApp.clearStartedServices();
        return activity;
    }

    private String nextActivity() {
        Intent intent = shadowApp.getNextStartedActivity();
        // Explicit intents yield their class name, implicit ones their action, and an empty queue
        // yields null.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void opensWithCheckboxAsStoredAndAsksForOverlayPermission() {
        // service_enabled lives in the default shared preferences, not in
        // MainPreferenceActivity.PREFS.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_enabled", true).commit();
        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_enable_lock_screen)).isChecked());
        // With the stored flag on, opening the screen starts the lock service by itself.
        assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // With no lock type stored, the change-passcode row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ln_change_pass).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_change_wallpaper).getVisibility());
        // Overlay permission is granted, so opening starts no further activity.
        assertEquals(null, shadowApp.getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission the screen sends the user to the system page for this
        // package, shown by the "package:" data.
        Robolectric.buildActivity(MainPreferenceActivity.class).setup();
        Intent request = shadowApp.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
    }

    private static int lockIcon(Activity activity) {
        // Compares the icon by the resource it was created from, like the dot checks in
        // PasscodeTest.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_enable_lock_screen)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void checkboxStartsAndStopsTheLockService() {
        MainPreferenceActivity activity = open();
        CheckBox box = activity.findViewById(R.id.cb_enable_lock_screen);
        // A click toggles the box; enabling starts the service, stores true and switches the icon.
        box.performClick();
        assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("service_enabled", false));
        assertEquals(R.drawable.lock_enable, lockIcon(activity));

        // The second click undoes all three: the service is stopped, false is stored and the icon
        // reverts.
        box.performClick();
        assertEquals(LockScreenService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("service_enabled", true));
        assertEquals(R.drawable.unlock, lockIcon(activity));
    }

    @Test
    public void checkboxForPasscodeTypeWithoutPasscodeOpensPasscodeCreation() {
        // The lock type "2" is stored but no passcode, so enabling must first collect a passcode.
        prefs.edit().putString(MainPreferenceActivity.PREFS_LOCK_TYPE, "2").commit();
        MainPreferenceActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.cb_enable_lock_screen)).performClick();
        assertEquals(ActivityPassCodeNew.class.getName(), nextActivity());
        // The service is not started until a passcode exists.
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void lockTypeDialogStoresTheChosenType() {
        prefs.edit().putString("password", "1234").commit();
        MainPreferenceActivity activity = open();
        activity.findViewById(R.id.ln_change_lock_style).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers exactly two lock types.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Item 0 stores type "2", drops the old passcode so a new one must be created, opens
        // creation and shows the passcode and picture rows.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("2", prefs.getString(MainPreferenceActivity.PREFS_LOCK_TYPE, null));
        assertNull(prefs.getString("password", null));
        assertEquals(ActivityPassCodeNew.class.getName(), nextActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_change_pass).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_more_gellery).getVisibility());

        activity.findViewById(R.id.ln_change_lock_style).performClick();
        // Item 1 stores type "6" and hides both rows again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("6", prefs.getString(MainPreferenceActivity.PREFS_LOCK_TYPE, null));
        assertEquals(View.GONE, activity.findViewById(R.id.ln_change_pass).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ln_more_gellery).getVisibility());
    }

    @Test
    public void changePasscodeRowOpensChangeOrCreateScreen() {
        prefs.edit().putString(MainPreferenceActivity.PREFS_LOCK_TYPE, "2").commit();
        MainPreferenceActivity activity = open();
        activity.findViewById(R.id.ln_change_pass).performClick();
        assertEquals(ActivityPassCodeNew.class.getName(), nextActivity());
        // The passcode is committed after the screen opened, so the row checks for a stored
        // passcode on each click rather than once at start.
        prefs.edit().putString("password", "12").commit();
        activity.findViewById(R.id.ln_change_pass).performClick();
        assertEquals(ActivityPassCodeChange.class.getName(), nextActivity());
    }

    @Test
    public void rowsOpenGalleryStoreAndAbout() {
        MainPreferenceActivity activity = open();
        activity.findViewById(R.id.ln_change_wallpaper).performClick();
        assertEquals(GalleryBackground.class.getName(), nextActivity());
        activity.findViewById(R.id.ln_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextActivity());
        activity.findViewById(R.id.ln_more_apps).performClick();
        // The more-apps row opens an implicit VIEW intent with a "market" link, so nextActivity
        // would return only its action.
        Intent store = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        activity.findViewById(R.id.img_bar_settings).performClick();
        assertEquals("market", shadowApp.getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void pickedPictureIsStoredAsDeviceBackground() {
        // Lock type "2" with a passcode, the setting under which the picture row is visible.
        prefs.edit().putString(MainPreferenceActivity.PREFS_LOCK_TYPE, "2").putString("password", "1").commit();
        MainPreferenceActivity activity = open();
        activity.findViewById(R.id.ln_more_gellery).performClick();
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/7"));
        // The picked image is delivered as the result of the chooser request, as the system would
        // return it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertEquals("content://media/external/images/7", prefs.getString(MainPreferenceActivity.PUT_EXTRACT_DEVICE_IMG_BGR, null));
        // Choosing a device picture empties the stored asset background, so only one background
        // source is set at a time.
        assertEquals("", prefs.getString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR, null));
    }

    @Test
    public void ratePromptShowsOnceOnTheSecondStart() {
        // The first start shows no rate prompt.
        Robolectric.buildActivity(MainPreferenceActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(MainPreferenceActivity.class).setup();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name), shadowOf(rate).getTitle().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's action runs only after queued main-thread work is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), shadowApp.getNextStartedActivity().getDataString());
        // Clears the recorded dialog so the last check sees only a dialog from the third start.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainPreferenceActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void galleryListsStyleAssetsAndStoresTheChosenOne() throws InterruptedException {
        GalleryBackground gallery = Robolectric.buildActivity(GalleryBackground.class).setup().get();
        // Runs work the gallery posted during setup.
        ShadowLooper.idleMainLooper();
        Gallery strip = gallery.findViewById(R.id.gallery123);
        // With no lock type stored, the strip lists seven entries.
        assertEquals(7, strip.getAdapter().getCount());
        ViewGroup pages = gallery.findViewById(R.id.pager);
        assertEquals(2, pages.getChildCount());
        for (int p = 0; p < pages.getChildCount(); p++) {
            ImageView page = pages.getChildAt(p).findViewById(R.id.image);
            // Page images load off the main thread; each pass waits 10 ms and idles the looper so
            // posted results land, giving up after 200 passes, about 2 seconds.
            for (int i = 0; i < 200 && page.getDrawable() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(page.getDrawable() instanceof BitmapDrawable);
            // Once an image is shown, its page's loading indicator is gone.
            assertEquals(View.GONE, pages.getChildAt(p).findViewById(R.id.loading).getVisibility());
        }
        // No error toast was raised while loading.
        assertNull(ShadowToast.getLatestToast());
        // The pager puts each new page first: child 0 is page 1.
        pages.getChildAt(0).findViewById(R.id.setwallpaper).performClick();
        // The page button writes the asset name only under the ZIPPER key and leaves the plain key
        // unset.
        assertEquals("1.png", prefs.getString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR_ZIPPER, null));
        assertNull(prefs.getString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR, null));
        // The bottom button stores "0.png", again under the ZIPPER key, and closes the gallery.
        gallery.findViewById(R.id.buttonSetWall).performClick();
        assertEquals("0.png", prefs.getString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR_ZIPPER, null));
        assertTrue(gallery.isFinishing());

        // With lock type "2" and a device picture set, the gallery lists three entries instead of
        // seven.
        prefs.edit().putString(MainPreferenceActivity.PREFS_LOCK_TYPE, "2")
                .putString(MainPreferenceActivity.PUT_EXTRACT_DEVICE_IMG_BGR, "content://x").commit();
        gallery = Robolectric.buildActivity(GalleryBackground.class).setup().get();
        assertEquals(3, ((Gallery) gallery.findViewById(R.id.gallery123)).getAdapter().getCount());
        // Here the bottom button writes the plain key and empties the device picture, keeping a
        // single background source.
        gallery.findViewById(R.id.buttonSetWall).performClick();
        assertEquals("0.png", prefs.getString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR, null));
        assertEquals("", prefs.getString(MainPreferenceActivity.PUT_EXTRACT_DEVICE_IMG_BGR, null));
    }
}
