/*
 * Drives the lock service, its broadcast receivers and the unlock screens together under
 * Robolectric. Tests turn the feature on or off through the service_enabled default preference,
 * send system broadcasts and drain the main looper. They then check which activities and services
 * the shadow application recorded as started or stopped. setUp grants the overlay permission and
 * resets the receiver's static call listener, and the touch helper sends single synthetic events
 * to unlock the zipper and slider screens.
 */
package com.allevo.apps.lockscreenzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.allevo.apps.lockscreenzip.passcode.SlideToUnlock;
import com.allevo.apps.lockscreenzip.passcode.UnlockPassCodeIMGActivity;
import com.allevo.apps.lockscreenzip.passcode.UnlockSliderActivity;
import com.allevo.apps.lockscreenzip.passcode.ZipanimtionActivity;
import com.allevo.apps.lockscreenzip.utils.PrefScreenState;
import com.allevo.apps.lockscreenzip.utils.Utils;

import net.brivivia.steve.randomkeypinunlock.listener.LockDeviceAdminReceiver;
import net.brivivia.steve.randomkeypinunlock.listener.LockScreenReceiver;
import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private Application app;
    private ShadowApplication shadowApp;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        prefs = app.getSharedPreferences(MainPreferenceActivity.PREFS, 0);
        // The overlay permission starts granted; tests that need it refused turn it off
        // themselves.
        ShadowSettings.setCanDrawOverlays(true);
        // The receiver keeps its call listener in a static field, once per process; each test is a new phone.
        ReflectionHelpers.setStaticField(LockScreenReceiver.class, "phoneStateListener", null);
    }

    private void enable(boolean enabled) {
        // The on/off switch lives in the default preferences, not in PREFS.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_enabled", enabled).commit();
    }

    private String broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so it is drained before the result is read.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each call sees only what its
        // own broadcast started, or null if nothing was started.
        Intent started = shadowApp.getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void touch(View view, int action, float x, float y) {
        // Sends one pointer at (x,y) with a down time of 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void screenOffShowsTheUnlockScreenOfTheStoredType() {
        enable(true);
        // The screen-off broadcasts below are answered while the service exists; the next test
        // checks that destroying it silences them.
        Robolectric.buildService(LockScreenService.class).create();
        // Each row pairs a stored lock type with the screen it should open: 2 and 3 the passcode
        // image screen, 6 the zipper, 7 the pattern, and 4, 5 and 9 the slider.
        String[][] types = {{"2", UnlockPassCodeIMGActivity.class.getName()}, {"3", UnlockPassCodeIMGActivity.class.getName()},
                {"6", ZipanimtionActivity.class.getName()}, {"7", UnlockPatternActivity.class.getName()},
                {"4", UnlockSliderActivity.class.getName()}, {"5", UnlockSliderActivity.class.getName()},
                {"9", UnlockSliderActivity.class.getName()}};
        new PrefScreenState(app).setScreenStateUnlocked(false);
        for (String[] type : types) {
            prefs.edit().putString(MainPreferenceActivity.PREFS_LOCK_TYPE, type[0]).commit();
            assertEquals("type " + type[0], type[1], broadcast(Intent.ACTION_SCREEN_OFF));
        }
        assertFalse(new PrefScreenState(app).getScreenStateUnlocked());
        enable(false);
        // With the switch off, screen-off opens nothing.
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void stoppedServiceHearsNoScreenOffAndHandsBackTheKeyguard() {
        enable(true);
        // Creating the service has to turn the system keyguard off, and destroying it has to turn
        // it back on.
        ShadowKeyguardLock keyguard = Shadow.extract(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        assertFalse(keyguard.isEnabled());
        service.destroy();
        assertTrue(keyguard.isEnabled());
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void bootStartsServiceAndLockScreenTenSecondsLater() {
        enable(true);
        // Boot starts no screen at once.
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
        // Clears what the broadcast started directly, so the checks below see only the delayed
        // start.
        shadowApp.clearStartedServices();
        // Nothing has started after 9 s; the service and lock screen appear once 10 s have passed.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(shadowApp.getNextStartedService());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // With no lock type stored, the screen started after boot is the zipper.
        assertEquals(ZipanimtionActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        // Without the overlay permission, boot schedules nothing even after the full 10 s.
        ShadowSettings.setCanDrawOverlays(false);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        shadowApp.clearStartedServices();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowApp.getNextStartedService());
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void appUpdateRestartsTheServiceWhenEnabled() {
        // An app update restarts the service only while the switch is on.
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNull(shadowApp.getNextStartedService());
        enable(true);
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void callClosesTheUnlockScreenAndIdleBringsItBack() {
        enable(true);
        Robolectric.buildService(LockScreenService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Robolectric records started activities but does not launch them, so the zipper is built
        // by hand to watch its finishing state.
        ZipanimtionActivity zipper = Robolectric.buildActivity(ZipanimtionActivity.class).setup().get();
        // Clears earlier service starts so the restart after the call can be told apart.
        shadowApp.clearStartedServices();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // A ringing call closes the open screen and stops the service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(zipper.isFinishing());
        assertEquals(LockScreenService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        // Returning to idle reopens the zipper and restarts the service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ZipanimtionActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // Idle with the overlay permission refused, and then idle with the switch off, must both
        // leave the service stopped; the single assertion below covers both.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowSettings.setCanDrawOverlays(true);
        enable(false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void closedUnlockScreensNoLongerFollowCalls() {
        // A passcode is stored so the passcode screen can be built.
        prefs.edit().putString("password", "1").commit();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?>[] screens = {ZipanimtionActivity.class, UnlockPassCodeIMGActivity.class, UnlockSliderActivity.class, UnlockPatternActivity.class};
        for (Class<?> screen : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            // After full teardown a ringing call must not mark the destroyed screen as finishing.
            controller.pause().stop().destroy();
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
            assertFalse(screen.getSimpleName(), controller.get().isFinishing());
            // Back to idle so the next screen starts from a quiet phone.
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
    }

    @Test
    public void deviceAdminChangesOpenTheSettingsScreen() {
        ComponentName admin = new ComponentName(app, LockDeviceAdminReceiver.class);
        // The explicit component sends the broadcast only to the admin receiver.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(MainPreferenceActivity.class.getName(), opened.getComponent().getClassName());
        // Enabling admin opens settings with created_shorcut set to "created"; disabling opens it
        // with disable_policy set to "disabled".
        assertEquals("created", opened.getStringExtra("created_shorcut"));

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        ShadowLooper.idleMainLooper();
        assertEquals("disabled", shadowApp.getNextStartedActivity().getStringExtra("disable_policy"));
    }

    @Test
    public void zipperStepsFramesAndUnlocksPastFrameEight() {
        // With 3.png chosen as the zipper image, the view starts on frame u31.
        prefs.edit().putString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR_ZIPPER, "3.png").commit();
        ZipanimtionActivity zipper = Robolectric.buildActivity(ZipanimtionActivity.class).setup().get();
        assertTrue(Utils.isLastLockedState(app));
        View zip = PasscodeTest.overlay(app, R.id.zipImageView).findViewById(R.id.zipImageView);
        assertEquals(R.drawable.u31, shadowOf(zip.getBackground()).getCreatedFromResId());
        float height = zip.getHeight();
        // A touch at 35% of the height jumps to frame u34, and lifting there leaves the screen
        // locked.
        touch(zip, MotionEvent.ACTION_DOWN, zip.getWidth() / 2f, height * 0.35f);
        assertEquals(R.drawable.u34, shadowOf(zip.getBackground()).getCreatedFromResId());
        touch(zip, MotionEvent.ACTION_UP, zip.getWidth() / 2f, height * 0.35f);
        assertFalse(zipper.isFinishing());

        // Dragging from half to 85% of the height unlocks: the screen finishes and the last-locked
        // state is cleared.
        touch(zip, MotionEvent.ACTION_DOWN, zip.getWidth() / 2f, height * 0.5f);
        touch(zip, MotionEvent.ACTION_MOVE, zip.getWidth() / 2f, height * 0.85f);
        assertTrue(zipper.isFinishing());
        assertFalse(Utils.isLastLockedState(app));
    }

    @Test
    public void sliderUnlocksOnlyAtTheEnd() {
        UnlockSliderActivity slider = Robolectric.buildActivity(UnlockSliderActivity.class).setup().get();
        SlideToUnlock bar = PasscodeTest.overlay(app, R.id.slidetounlock).findViewById(R.id.slidetounlock);
        float y = bar.getHeight() / 2f;
        // The drag starts at the left padding, on the thumb; releasing halfway makes it spring
        // back to 0 without unlocking.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y);
        assertEquals(0, bar.getProgress());
        assertFalse(slider.isFinishing());

        touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y);
        // Dragging to the full width reaches the maximum, so lifting there unlocks.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), y);
        assertTrue(slider.isFinishing());
    }

    @Test
    public void savingScreenClosesItselfAfterHalfASecond() throws InterruptedException {
        SavingConfigActivity saving = Robolectric.buildActivity(SavingConfigActivity.class).setup().get();
        assertFalse(saving.isFinishing());
        // Polls every 20 ms, at most 100 times (2 s of wall-clock time), and stops as soon as the
        // screen is finishing.
        for (int i = 0; i < 100 && !saving.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(saving.isFinishing());
    }
}
