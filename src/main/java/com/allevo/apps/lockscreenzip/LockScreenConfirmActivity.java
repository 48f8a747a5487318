/*
 * Second step of setting a pattern: the user redraws it, and the result is compared cell by cell
 * with the list stored under ActCode.PATTERN_CONFIRM_PREFS_FILE and PATTERN_CONFIRM_KEY. On a
 * match, either automatically on completion or through the save button, the pattern is written
 * under the main PATTERN_PREFS_FILE and PATTERN_KEY that LockOldPasswordActivity checks against.
 * LockScreenService is then started and the screen finishes. The back button and the Back key both
 * open LockScreenEditActivity without finishing this screen.
 */
package com.allevo.apps.lockscreenzip;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class LockScreenConfirmActivity extends Activity implements LockPatternView.OnPatternListener {
    private static final String DISPLAY_PATTERN_KEY = "displayPattern";
    private static final String TACTILE_FEEDBACK_KEY = "tactileFeedback";
    private LockStrengthMeter meter;
    private SharedPreferences mySharedPreferences;
    private LockPatternView patternView;
    private TextView resultView;
    private Button btnSaveConfirm;
    private Button btnBackEdit;
    /**
     * Read by the bound layout as the background drawable; set in onCreate before binding.
     */
    public Observable<Drawable> Wallpaper = new Observable<Drawable>(Drawable.class);

    /**
     * Set once in onCreate from patternView.getPattern(); both save paths store this list rather
     * than the list passed to onPatternDetected.
     */
    public List<LockPatternView.Cell> pattern;
    Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Wallpaper.set(WallpaperManager.getInstance(this).getFastDrawable());
        Binder.setAndBindContentView(this, R.layout.main_confirm, this);
        mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, MODE_PRIVATE);

        setTitle(R.string.lockpattern_confirm_button_text);
        context = this;

        patternView = (LockPatternView) findViewById(R.id.patternconfirm);
        resultView = (TextView) findViewById(R.id.resultconfirm);
        btnSaveConfirm = (Button) findViewById(R.id.btn_save_confirm);
        btnBackEdit = (Button) findViewById(R.id.btn_save_confirm_back);

        meter = new LockStrengthMeter();

        patternView.setOnPatternListener(this);
        // Captured right after the listener is attached, before any drawing has happened.
        pattern = patternView.getPattern();
        // Starts the grid in the red WEAK colour.
        onPatternCleared();


        btnSaveConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saves only a pattern equal to the one to confirm, then starts the service and
                // closes this screen.
                if (pattern != null && checkPasswordConfirm(pattern, getApplicationContext())) {
                    // Written under the main pattern keys, not the confirm keys, so the
                    // old-password screen will check against it.
                    savePassword(getApplicationContext(), pattern);
                    startService();


                }
            }
        });

        btnBackEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The editor is opened without finish(), so this screen stays beneath it.
                Intent intent = new Intent(LockScreenConfirmActivity.this, LockScreenEditActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Starts LockScreenService and finishes this screen; both save paths rely on it to close the
     * activity.
     */
    private void startService() {

        startService(new Intent(LockScreenConfirmActivity.this, LockScreenService.class));
        this.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setDisplayPatternEnabled(mySharedPreferences.getBoolean(DISPLAY_PATTERN_KEY, true));
        setTactileFeedbackEnabled(mySharedPreferences.getBoolean(TACTILE_FEEDBACK_KEY, true));
    }

    private void setTactileFeedbackEnabled(boolean checked) {

        patternView.setTactileFeedbackEnabled(checked);
        mySharedPreferences.edit().putBoolean(TACTILE_FEEDBACK_KEY, checked).commit();

    }

    private void setDisplayPatternEnabled(boolean checked) {

        patternView.setInStealthMode(!checked);
        mySharedPreferences.edit().putBoolean(DISPLAY_PATTERN_KEY, checked).commit();

    }


    /**
     * Hides both buttons and the result text while a pattern is being drawn.
     */
    public void onPatternStart() {
        btnSaveConfirm.setVisibility(View.GONE);
        btnBackEdit.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        updateStrength(pattern);
    }

    /**
     * Every completed pattern is verified at once; unlike the old-password screen there is no null
     * guard, so the confirm keys must hold a pattern.
     */
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {

        updateStrength(pattern);

        verifyPasswordConfirm(pattern, getApplicationContext());

    }

    /**
     * Only resets the colour; result text and button visibility are left as they are.
     */
    public void onPatternCleared() {
        patternView.setDrawingColor(LockPatternView.DrawingColor.RED);
    }

    private void updateStrength(List<LockPatternView.Cell> pattern) {
        LockStrengthMeter.Strength strength = meter.calculateStrength(pattern);
        patternView.setDrawingColor(getColorForStrength(strength));
    }

    /**
     * Same mapping as in LockOldPasswordActivity: WEAK red, AVERAGE orange, GOOD yellow, EXCELLENT
     * green, and null for any value matching no case.
     */
    private LockPatternView.DrawingColor getColorForStrength(LockStrengthMeter.Strength strength) {
        LockPatternView.DrawingColor colorForStrength = null;

        switch (strength) {
            case WEAK:
                colorForStrength = LockPatternView.DrawingColor.RED;
                break;
            case AVERAGE:
                colorForStrength = LockPatternView.DrawingColor.ORANGE;
                break;
            case GOOD:
                colorForStrength = LockPatternView.DrawingColor.YELLOW;
                break;
            case EXCELLENT:
                colorForStrength = LockPatternView.DrawingColor.GREEN;
                break;
        }

        return colorForStrength;

    }

    /**
     * Reads the pattern awaiting confirmation and returns null when none is stored under
     * PATTERN_CONFIRM_KEY.
     */
    private List<LockPatternView.Cell> getPasswordConfirm(Context context) {
        ComplexPreferences complexPreferences =

                ComplexPreferences.getComplexPreferences(context,
                        ActCode.PATTERN_CONFIRM_PREFS_FILE, MODE_PRIVATE);
        ListCellComplexPref complexObject = complexPreferences.getObject(
                ActCode.PATTERN_CONFIRM_KEY, ListCellComplexPref.class);

        return complexObject == null
                ? null
                : complexObject.getListFileInfo();

    }

    /**
     * Position-by-position compare: a drawn pattern of four cells against a stored pattern of
     * three returns false before any cell is read, and equal lengths fail at the first cell whose
     * row or column differs.
     */
    private Boolean checkPasswordConfirm(List<LockPatternView.Cell> cell, Context context) {
        List<LockPatternView.Cell> savedPattern = getPasswordConfirm(context);
        if (cell.size() == savedPattern.size()) {

            for (int i = 0; i < savedPattern.size(); i++) {

                LockPatternView.Cell cell1 = savedPattern.get(i);
                LockPatternView.Cell cell2 = cell.get(i);

                int x1 = cell1.getColumn();
                int y1 = cell1.getRow();
                int x2 = cell2.getColumn();
                int y2 = cell2.getRow();

                if (x1 != x2 || y1 != y2) {
                    return false;
                }

            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * On a match, the back button is hidden, then the service is started, the pattern saved and
     * the preference screen opened; on a mismatch an error is shown.
     */
    private void verifyPasswordConfirm(List<LockPatternView.Cell> cell, Context context) {

        if (checkPasswordConfirm(cell, context)) {
            btnBackEdit.setVisibility(View.GONE);

            if (pattern != null) {
                // startService() calls finish(), but finish only marks the activity to close, so
                // the save and the launch below still run.
                startService();
                savePassword(getApplicationContext(), pattern);

                Intent intent = new Intent(this, MainPreferenceActivity.class);
                startActivity(intent);

            }

        } else {
            resultView.setVisibility(View.VISIBLE);
            resultView.setText("Password Error");
        }

    }

    /**
     * Wraps the cells in ListCellComplexPref and replaces whatever was stored under PATTERN_KEY,
     * then commits the change.
     */
    private void savePassword(Context context, List<LockPatternView.Cell> cells) {
        ListCellComplexPref complexObject = new ListCellComplexPref();
        complexObject.listFileInfo = cells;

        ComplexPreferences complexPreferences =
                ComplexPreferences.getComplexPreferences(context, ActCode.PATTERN_PREFS_FILE, MODE_PRIVATE);
        complexPreferences.putObject(ActCode.PATTERN_KEY, complexObject);
        complexPreferences.commit();

    }

    @Override
    public void onBackPressed() {
        // Back returns to the editor without finishing, so this activity stays on the stack.
        Intent intent = new Intent(this, LockScreenEditActivity.class);
        startActivity(intent);
    }


}
