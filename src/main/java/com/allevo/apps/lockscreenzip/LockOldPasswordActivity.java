/*
 * Asks the user to redraw the current pattern before they may change it. Each cell added recolours
 * the grid by strength. A completed pattern is compared cell by cell with the list stored under
 * ActCode.PATTERN_PREFS_FILE and PATTERN_KEY. A match opens LockScreenEditActivity and closes this
 * screen, and a mismatch shows an error. Display and tactile settings are read from
 * MainPreferenceActivity.PREFS on each resume and written back, and Back returns to
 * MainPreferenceActivity.
 */
package com.allevo.apps.lockscreenzip;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

public class LockOldPasswordActivity extends Activity implements LockPatternView.OnPatternListener {

    private static final String DISPLAY_PATTERN_KEY = "displayPattern";
    private static final String TACTILE_FEEDBACK_KEY = "tactileFeedback";
    public static final String BlockedPackageName = "locked package name";
    public static final String BlockedActivityName = "locked activity name";
    public static final String EXTRA_PACKAGE_NAME = "com.lockscreen.extra.package.name";
    public static final String ACTION_APPLICATION_PASSED = "com.lockscreen.applicationpassedtest";
    BroadcastReceiver mReceiver;
    private LockStrengthMeter meter;
    private LockPatternView patternView;
    private TextView resultView;
    private TextView tv_date;
    /**
     * Read by the bound layout; Binder picks it up because this activity is passed as the view
     * model.
     */
    public Observable<Drawable> Wallpaper = new Observable<Drawable>(Drawable.class);
    private SharedPreferences mySharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("CHAY VAO", "LockOldPasswordActivity");
        // Filled before the layout is bound, so the first bind already has the wallpaper drawable.
        Wallpaper.set(WallpaperManager.getInstance(this).getFastDrawable());

        // The findViewById calls below depend on this content view having been set first.
        Binder.setAndBindContentView(this, R.layout.main_passwords, this);

        setTitle(R.string.confirm_old_passords);

        patternView = (LockPatternView) findViewById(R.id.patternss);
        resultView = (TextView) findViewById(R.id.resultss);


        meter = new LockStrengthMeter();
        mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, MODE_PRIVATE);
        patternView.setOnPatternListener(this);
        // Resets the result text, background and red drawing colour before the first touch.
        onPatternCleared();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both settings default to true, so the pattern is shown and feedback is on until
        // something stores false; each setter writes the value back.
        setDisplayPatternEnabled(mySharedPreferences.getBoolean(DISPLAY_PATTERN_KEY, true));
        setTactileFeedbackEnabled(mySharedPreferences.getBoolean(TACTILE_FEEDBACK_KEY, true));
    }

    private void setTactileFeedbackEnabled(boolean checked) {

        patternView.setTactileFeedbackEnabled(checked);
        mySharedPreferences.edit().putBoolean(TACTILE_FEEDBACK_KEY, checked).commit();

    }

    private void setDisplayPatternEnabled(boolean checked) {

        // Stealth mode is the inverse of the setting, so checked=false hides the drawn path.
        patternView.setInStealthMode(!checked);
        mySharedPreferences.edit().putBoolean(DISPLAY_PATTERN_KEY, checked).commit();

    }


    public void onPatternStart() {
        resultView.setText("");
    }

    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        updateStrength(pattern);
    }

    /**
     * Recolours first, then verifies only when a saved pattern exists; with nothing stored, a
     * drawn pattern just changes colour.
     */
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {

        updateStrength(pattern);

        // This null check is what keeps checkPassword safe, because it reads the saved list again
        // and calls size() on it.
        if (getPassword(getApplicationContext()) != null) {
            verifyPassword(pattern, getApplicationContext());
        }

    }

    public void onPatternCleared() {
        resultView.setText("");
        // Red is also the WEAK colour, so a cleared grid starts at the lowest level.
        patternView.setDrawingColor(LockPatternView.DrawingColor.RED);
        resultView.setBackgroundResource(0);
    }

    /**
     * Called on every added cell and on completion, so the colour follows the pattern as it grows.
     */
    private void updateStrength(List<LockPatternView.Cell> pattern) {
        LockStrengthMeter.Strength strength = meter.calculateStrength(pattern);
        patternView.setDrawingColor(getColorForStrength(strength));
    }

    /**
     * Maps each strength to one colour, for example AVERAGE to ORANGE and EXCELLENT to GREEN; a
     * value matching no case yields null.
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
     * Returns the string resource id for a strength, or 0 when no case matches.
     */
    private int getTextForStrength(LockStrengthMeter.Strength strength) {
        int textForStrength = 0;

        switch (strength) {
            case WEAK:
                textForStrength = R.string.strength_weak;
                break;
            case AVERAGE:
                textForStrength = R.string.strength_average;
                break;
            case GOOD:
                textForStrength = R.string.strength_good;
                break;
            case EXCELLENT:
                textForStrength = R.string.strength_excellent;
                break;
        }

        return textForStrength;

    }

    @Override
    public void onBackPressed() {
        // Back always goes to the preference screen and finishes this one, so it is not left on
        // the stack.
        Intent intent = new Intent(this, MainPreferenceActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On a match the editor opens and this activity finishes, so Back from the editor does not
     * return here; on a mismatch the error text is shown and the user may draw again.
     */
    private void verifyPassword(List<LockPatternView.Cell> cell, Context context) {

        if (checkPassword(cell, context)) {

            Intent intent = new Intent(LockOldPasswordActivity.this, LockScreenEditActivity.class);
            startActivity(intent);
            finish();
        } else {

            resultView.setVisibility(View.VISIBLE);
            resultView.setText(R.string.error_password);
        }

    }

    /**
     * Returns null when nothing is stored under PATTERN_KEY, otherwise the list as
     * ComplexPreferences rebuilt it.
     */
    private List<LockPatternView.Cell> getPassword(Context context) {
        ComplexPreferences complexPreferences =

                ComplexPreferences.getComplexPreferences(context,
                        ActCode.PATTERN_PREFS_FILE, MODE_PRIVATE);
        ListCellComplexPref complexObject = complexPreferences.getObject(
                ActCode.PATTERN_KEY, ListCellComplexPref.class);

        return complexObject == null
                ? null
                : complexObject.getListFileInfo();

    }

    /**
     * Order matters: saved (0,0),(0,1),(1,1) against drawn (0,0),(1,1),(0,1) passes the size
     * check, then fails at index 1 because the column differs. The saved list must not be null.
     */
    private Boolean checkPassword(List<LockPatternView.Cell> cell, Context context) {
        List<LockPatternView.Cell> savedPattern = getPassword(context);
        // Checking the lengths first lets the loop index both lists with the same i.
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

}
