/*
 * Exercises the passcode screens under Robolectric: creating a passcode, changing it, and
 * unlocking with a keypad that draws into an overlay window rather than the activity's own window.
 * Every test reads or writes the "password" string in the MainPreferenceActivity.PREFS file opened
 * in setUp, and drives the screens by typing into EditTexts and clicking buttons. Keypad tests
 * find the overlay through the shadowed WindowManager and tell filled dots from open ones by the
 * drawable resource each dot was created from. Each test starts from a fresh Robolectric
 * application, so no passcode is stored unless the test commits one.
 */
package com.allevo.apps.lockscreenzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.allevo.apps.lockscreenzip.passcode.ActivityPassCodeChange;
import com.allevo.apps.lockscreenzip.passcode.ActivityPassCodeNew;
import com.allevo.apps.lockscreenzip.passcode.UnlockPassCodeIMGActivity;
import com.allevo.apps.lockscreenzip.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; this is the same file the screens under test read and
        // write.
        prefs = app.getSharedPreferences(MainPreferenceActivity.PREFS, 0);
    }

    /** The unlock screens draw into an overlay window: the newest window that holds the view with id. */
    static View overlay(Context context, int id) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View found = null;
        // The loop has no break, so a later matching window overwrites an earlier one; with no
        // match the method returns null and callers would fail on the next findViewById.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window.findViewById(id) != null) {
                found = window;
            }
        }
        return found;
    }

    private static void enter(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * setup() runs the activity through create, start and resume, so the fields exist before text
     * is typed; the activity is returned so callers can check whether OK finished it.
     */
    private ActivityPassCodeNew create(String first, String second) {
        ActivityPassCodeNew activity = Robolectric.buildActivity(ActivityPassCodeNew.class).setup().get();
        enter(activity, R.id.passwordnew, first);
        enter(activity, R.id.passwordnewconfirm, second);
        activity.findViewById(R.id.buttonOk).performClick();
        return activity;
    }

    @Test
    public void createStoresTheSamePasscodeEnteredTwice() {
        ActivityPassCodeNew activity = create("4711", "4711");
        assertEquals("4711", prefs.getString("password", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createRefusesEmptyOrUnmatchedEntries() {
        // Both the empty pair and the mismatched pair must leave the screen open.
        assertFalse(create("", "").isFinishing());
        assertFalse(create("12", "13").isFinishing());
        // Only the latest toast is checked, which is the one raised by the mismatched "12"/"13"
        // entry.
        assertEquals(app.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("password", null));
    }

    @Test
    public void changeNeedsTheRightCurrentPasscode() {
        // commit() writes synchronously, so the activity built next already sees "1111".
        prefs.edit().putString("password", "1111").commit();
        ActivityPassCodeChange activity = Robolectric.buildActivity(ActivityPassCodeChange.class).setup().get();
        enter(activity, R.id.passwordold, "2222");
        enter(activity, R.id.passwordnew, "3333");
        enter(activity, R.id.passwordnewconfirm, "3333");
        activity.findViewById(R.id.buttonOk).performClick();
        assertEquals("1111", prefs.getString("password", null));
        assertEquals(app.getString(R.string.re_enter_your_password), ShadowToast.getTextOfLatestToast());
        // Only the old field is retyped; the new fields still hold "3333", so the failed attempt
        // must not have cleared them.
        enter(activity, R.id.passwordold, "1111");
        activity.findViewById(R.id.buttonOk).performClick();
        assertEquals("3333", prefs.getString("password", null));
        assertTrue(activity.isFinishing());
    }

    private static int dotResource(ViewGroup dots, int index) {
        // The shadow records which resource id the background drawable was inflated from, which is
        // how a filled dot is told apart from an open one.
        return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
    }

    @Test
    public void keypadUnlocksWithTheRightCode() {
        // A two-digit passcode, so the keypad shows exactly two dots.
        prefs.edit().putString("password", "12").commit();
        UnlockPassCodeIMGActivity unlock = Robolectric.buildActivity(UnlockPassCodeIMGActivity.class).setup().get();
        // Creating the unlock screen marks the device as locked; the final assertion checks that
        // unlocking clears it.
        assertTrue(Utils.isLastLockedState(app));
        View screen = overlay(app, R.id.imageview);
        ViewGroup dots = screen.findViewById(R.id.imageview);
        assertEquals(2, dots.getChildCount());
        screen.findViewById(R.id.one_btn).performClick();
        assertEquals(R.drawable.feelpass, dotResource(dots, 0));
        assertEquals(R.drawable.open_dot, dotResource(dots, 1));
        // No OK button is pressed: entering the last correct digit is enough to unlock.
        screen.findViewById(R.id.two_btn).performClick();
        assertTrue(unlock.isFinishing());
        assertFalse(Utils.isLastLockedState(app));
    }

    @Test
    public void wrongCodeVibratesAndResetsAndDeleteRemovesADigit() {
        prefs.edit().putString("password", "12").commit();
        UnlockPassCodeIMGActivity unlock = Robolectric.buildActivity(UnlockPassCodeIMGActivity.class).setup().get();
        View screen = overlay(app, R.id.imageview);
        ViewGroup dots = screen.findViewById(R.id.imageview);
        screen.findViewById(R.id.one_btn).performClick();
        // A wrong second digit completes a two-digit entry that does not match, so the screen
        // stays open, vibrates for 500 ms and resets its dots.
        screen.findViewById(R.id.three_btn).performClick();
        assertFalse(unlock.isFinishing());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(R.drawable.open_dot, dotResource(dots, 0));

        screen.findViewById(R.id.one_btn).performClick();
        // The back key removes the one digit just entered, turning dot 0 open again.
        screen.findViewById(R.id.back_btn).performClick();
        assertEquals(R.drawable.open_dot, dotResource(dots, 0));
        // Entry after the deletion starts from empty, so "1" then "2" is the whole code and
        // unlocks.
        screen.findViewById(R.id.one_btn).performClick();
        screen.findViewById(R.id.two_btn).performClick();
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void unlockScreenClosesAtOnceWithoutPasscode() {
        // Nothing is stored under "password", so the unlock screen finishes during setup without
        // showing the keypad.
        assertTrue(Robolectric.buildActivity(UnlockPassCodeIMGActivity.class).setup().get().isFinishing());
    }
}
