/*
 * Tests the pattern-lock flow: drawing a pattern on the edit screen, confirming it, checking it
 * against the saved pattern on the old-pattern and unlock screens, the strength meter, and storing
 * cell lists through ComplexPreferences. Patterns reach LockPatternView as synthetic touch strokes
 * built by draw, with dots numbered row * 3 + column on the 3x3 grid. The edit screen writes its
 * pattern under the confirm file and key; only a matching second drawing on the confirm screen
 * copies it to the pattern file and key, starts LockScreenService and opens the settings screen.
 * Cell lists are compared through describe, so two lists match when their rows and columns match
 * in order.
 */
package com.allevo.apps.lockscreenzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allevo.apps.lockscreenzip.LockPatternView.Cell;
import com.allevo.apps.lockscreenzip.LockStrengthMeter.Strength;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** Draws the dots given as row * 3 + column with one finger stroke. */
    static void draw(LockPatternView view, int... dots) {
        // Each dot owns a third of the view in each direction, so its centre lies at (index + 0.5)
        // times that third.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1; on a 300 by 300 view that gives x = 2.5
            // * 100 = 250 and y = 1.5 * 100 = 150.
            x = (dots[i] % 3 + 0.5f) * w;
            y = (dots[i] / 3 + 0.5f) * h;
            // The first event starts the stroke and every later one extends it; event time i keeps
            // the events in order.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The stroke ends with a lift at the last dot's position; with no dots the lift lands at
        // 0, 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, dots.length, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void store(Context context, String file, String key, int... dots) {
        // The cell list is wrapped in ListCellComplexPref, the type stored reads back in stored.
        ListCellComplexPref list = new ListCellComplexPref();
        list.listFileInfo = cells(dots);
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(context, file, Context.MODE_PRIVATE);
        prefs.putObject(key, list);
        prefs.commit();
    }

    private static List<Cell> stored(Context context, String file, String key) {
        ListCellComplexPref list = ComplexPreferences.getComplexPreferences(context, file, Context.MODE_PRIVATE)
                .getObject(key, ListCellComplexPref.class);
        // A file or key with nothing stored yields null rather than an empty list.
        return list == null ? null : list.getListFileInfo();
    }

    private static List<Cell> cells(int... dots) {
        List<Cell> cells = new ArrayList<Cell>();
        for (int dot : dots) {
            // Dot 7 becomes Cell(2, 1): row 7 / 3 = 2, column 7 % 3 = 1.
            cells.add(new Cell(dot / 3, dot % 3));
        }
        return cells;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String describe(List<Cell> cells) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : cells) {
            // Cells 0, 1, 2, 5 give "00 01 02 12 ", so order and position both count in a
            // comparison.
            sb.append(cell.getRow()).append(cell.getColumn()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void editShowsStrengthAndSaveOpensConfirmation() {
        LockScreenEditActivity edit = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
        // Four dots rate as average, matching the meter table further down.
        draw((LockPatternView) edit.findViewById(R.id.patternedit), 0, 1, 2, 5);
        assertEquals(app.getString(R.string.strength_average), text(edit, R.id.resultedit));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_save).getVisibility());
        edit.findViewById(R.id.btn_save).performClick();
        // Save stores the drawing under the confirm key, not the final one, before opening the
        // confirmation screen.
        assertEquals(describe(cells(0, 1, 2, 5)), describe(stored(app,
                ActCode.PATTERN_CONFIRM_PREFS_FILE, ActCode.PATTERN_CONFIRM_KEY)));
        assertEquals(LockScreenConfirmActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void confirmationSavesOnlyTheSamePattern() {
        store(app, ActCode.PATTERN_CONFIRM_PREFS_FILE, ActCode.PATTERN_CONFIRM_KEY, 0, 4, 8);
        LockScreenConfirmActivity confirm = Robolectric.buildActivity(LockScreenConfirmActivity.class).setup().get();
        LockPatternView view = confirm.findViewById(R.id.patternconfirm);
        // Pressing save before any drawing must not save anything.
        confirm.findViewById(R.id.btn_save_confirm).performClick();
        // The same three cells in reverse order count as a different pattern.
        draw(view, 8, 4, 0);
        assertEquals("Password Error", text(confirm, R.id.resultconfirm));
        confirm.findViewById(R.id.btn_save_confirm).performClick();
        assertNull(stored(app, ActCode.PATTERN_PREFS_FILE, ActCode.PATTERN_KEY));
        assertNull(shadowApp.getNextStartedService());
        assertFalse(confirm.isFinishing());

        // The matching stroke itself saves and moves on; no save click is needed.
        draw(view, 0, 4, 8);
        assertEquals(describe(cells(0, 4, 8)), describe(stored(app,
                ActCode.PATTERN_PREFS_FILE, ActCode.PATTERN_KEY)));
        assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(MainPreferenceActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void oldPatternScreenOpensEditOnlyForTheSavedPattern() {
        store(app, ActCode.PATTERN_PREFS_FILE, ActCode.PATTERN_KEY, 2, 4, 6, 7);
        LockOldPasswordActivity old = Robolectric.buildActivity(LockOldPasswordActivity.class).setup().get();
        LockPatternView view = old.findViewById(R.id.patternss);
        // A prefix of the saved pattern is rejected and opens no screen.
        draw(view, 2, 4, 6);
        assertEquals(app.getString(R.string.error_password), text(old, R.id.resultss));
        assertNull(shadowApp.getNextStartedActivity());
        draw(view, 2, 4, 6, 7);
        assertEquals(LockScreenEditActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(old.isFinishing());
    }

    @Test
    public void unlockScreenOpensOnlyForTheSavedPattern() {
        store(app, ActCode.PATTERN_PREFS_FILE, ActCode.PATTERN_KEY, 1, 4, 7);
        UnlockPatternActivity unlock = Robolectric.buildActivity(UnlockPatternActivity.class).setup().get();
        // The unlock screen lays out its views in wrapperView, not in the activity's content, so
        // lookups go through that view.
        LockPatternView view = unlock.wrapperView.findViewById(R.id.pattern);
        draw(view, 1, 4, 5);
        assertEquals(app.getString(R.string.error_password), ((TextView) unlock.wrapperView.findViewById(R.id.result)).getText().toString());
        assertFalse(unlock.isFinishing());
        draw(view, 1, 4, 7);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void menuTogglesPatternDisplayAndVibration() {
        LockScreenEditActivity edit = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
        assertTrue(shadowOf(edit).clickMenuItem(R.id.toggle_display));
        assertTrue(shadowOf(edit).clickMenuItem(R.id.toggle_tactile));
        // Reading with default true means false can only come from a value the toggles wrote.
        assertFalse(app.getSharedPreferences(MainPreferenceActivity.PREFS, 0).getBoolean("displayPattern", true));
        assertFalse(app.getSharedPreferences(MainPreferenceActivity.PREFS, 0).getBoolean("tactileFeedback", true));
    }

    @Test
    public void viewAddsEachDotOnceAndANewStrokeClearsTheOldOne() {
        LockScreenEditActivity edit = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
        LockPatternView view = edit.findViewById(R.id.patternedit);
        // The list is held before drawing; the assertions show the view updates this same list in
        // place.
        List<Cell> pattern = view.getPattern();
        // Returning to dot 0 adds nothing, so the stroke yields 0, 1, 3.
        draw(view, 0, 1, 0, 3);
        assertEquals(describe(cells(0, 1, 3)), describe(pattern));
        // A new stroke replaces the old pattern, and a single dot rates weak.
        draw(view, 8);
        assertEquals(describe(cells(8)), describe(pattern));
        assertEquals(app.getString(R.string.strength_weak), text(edit, R.id.resultedit));
    }

    @Test
    public void strengthFollowsTheNumberOfDots() {
        LockStrengthMeter meter = new LockStrengthMeter();
        // Sizes 0 to 3 are weak, 4 and 5 average, 6 and 7 good, 8 and 9 excellent.
        Strength[] expected = {Strength.WEAK, Strength.WEAK, Strength.WEAK, Strength.WEAK, Strength.AVERAGE,
                Strength.AVERAGE, Strength.GOOD, Strength.GOOD, Strength.EXCELLENT, Strength.EXCELLENT};
        for (int size = 0; size <= 9; size++) {
            int[] dots = new int[size];
            for (int i = 0; i < size; i++) {
                // Dots 0 to size - 1 fill the grid row by row, so only the count varies between
                // sizes.
                dots[i] = i;
            }
            assertEquals("size " + size, expected[size], meter.calculateStrength(cells(dots)));
        }
    }

    @Test
    public void storedPatternReadsBackWithTheSameCells() {
        assertNull(stored(app, "empty", "nothing"));
        store(app, "file", "key", 6, 3, 0, 1);
        List<Cell> back = stored(app, "file", "key");
        assertEquals(4, back.size());
        // Dot 6 is row 2, column 0, so the first cell read back shows the order survived storage.
        assertEquals(2, back.get(0).getRow());
        assertEquals(0, back.get(0).getColumn());
        assertEquals(describe(cells(6, 3, 0, 1)), describe(back));
    }
}
