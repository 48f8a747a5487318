/*
 * Lets the user draw a new unlock pattern over the device wallpaper, grade it as it is drawn, and
 * save it. The activity listens to its own LockPatternView: each added cell and each finished
 * pattern is graded by LockStrengthMeter, which sets the result text and the line colour. Starting
 * a new stroke hides the save button until a pattern is detected. The pattern-display and
 * tactile-feedback menu toggles are stored in shared preferences and reapplied in onResume. Saving
 * stores the cells through ComplexPreferences, then opens the confirmation screen and finishes
 * this one.
 */
package com.allevo.apps.lockscreenzip;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allevo.apps.lockscreenzip.LockPatternView.Cell;
import com.allevo.apps.lockscreenzip.LockPatternView.DrawingColor;
import com.allevo.apps.lockscreenzip.LockStrengthMeter.Strength;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

public class LockScreenEditActivity extends Activity implements LockPatternView.OnPatternListener{
  private static final String DISPLAY_PATTERN_KEY = "displayPattern";
  private static final String TACTILE_FEEDBACK_KEY = "tactileFeedback";
  private LockPatternView patternView;
  private TextView resultView;
  private Button btn_save;
  private LockStrengthMeter meter;
  /**
   * Assigned once in onCreate from getPattern(); the listener callbacks receive their own list and
   * never reassign this field.
   */
  public List<LockPatternView.Cell> pattern;
  /**
   * Holds the wallpaper drawable for the bound layout; it is filled before binding so the layout
   * gets a value when it binds.
   */
  public final Observable<Drawable> Wallpaper = new Observable<Drawable>(Drawable.class);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
		Log.d("CHAY VAO","LockScreenEditActivity");
    Wallpaper.set(WallpaperManager.getInstance(this).getFastDrawable());
    // Sets the content view with this activity as the binding source; the findViewById calls below
    // depend on it running first.
    Binder.setAndBindContentView(this, R.layout.main_edit, this);
    mySharedPreferences=this.getSharedPreferences(MainPreferenceActivity.PREFS, MODE_PRIVATE);
    setTitle(R.string.change_password);
    patternView = (LockPatternView) findViewById(R.id.patternedit);
    resultView = (TextView) findViewById(R.id.resultedit);
    btn_save = (Button)findViewById(R.id.btn_save);
    meter = new LockStrengthMeter();
    patternView.setOnPatternListener(this);
    pattern = patternView.getPattern();
    // Puts the view in its cleared state: empty result text and red drawing colour.
    onPatternCleared();
    btn_save.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Only a non-null list is saved; otherwise the tap does nothing.
        if(pattern!=null){
          savePassword(getApplicationContext(),pattern);
          startConfirmActivity();
        }
      }

    });

  }
  
  private void startConfirmActivity(){
    Intent intent = new Intent(this, LockScreenConfirmActivity.class);
    this.startActivity(intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, MainPreferenceActivity.class);
    this.startActivity(intent);
    finish();
  }
  /**
   * Assigned in onCreate, which runs before onResume and the menu callbacks that read it.
   */
  private SharedPreferences mySharedPreferences;


  @Override
  protected void onResume() {
    super.onResume();
    // With no stored value both options default to true; each setter also writes the value back to
    // preferences.
    setDisplayPatternEnabled(mySharedPreferences.getBoolean(DISPLAY_PATTERN_KEY, true));
    setTactileFeedbackEnabled(mySharedPreferences.getBoolean(TACTILE_FEEDBACK_KEY, true));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_options, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    setMenuItemChecked(menu.findItem(R.id.toggle_display),
        mySharedPreferences.getBoolean(DISPLAY_PATTERN_KEY, true));
    setMenuItemChecked(menu.findItem(R.id.toggle_tactile),
        mySharedPreferences.getBoolean(TACTILE_FEEDBACK_KEY, true));
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // A checkable item's state is flipped before dispatch; for a non-checkable item, checked keeps
    // its current state.
    boolean checked = item.isChecked();
    if (item.isCheckable()) {
      checked = !checked;
      setMenuItemChecked(item, checked);
    }
    switch (item.getItemId()) {
      case R.id.toggle_display:
        setDisplayPatternEnabled(checked);
        break;
      case R.id.toggle_tactile:
        setTactileFeedbackEnabled(checked);
        break;
    }
    return true;
  }

  private void setMenuItemChecked(MenuItem item, boolean checked) {
    item.setChecked(checked);
    item.setIcon((checked)
            ? android.R.drawable.button_onoff_indicator_on
            : android.R.drawable.button_onoff_indicator_off);
  }

  private void setTactileFeedbackEnabled(boolean checked) {
    patternView.setTactileFeedbackEnabled(checked);
    mySharedPreferences.edit()
        .putBoolean(TACTILE_FEEDBACK_KEY, checked)
        .commit();
  }

  private void setDisplayPatternEnabled(boolean checked) {
    // Stealth mode is the inverse of showing the pattern, so the flag is negated.
    patternView.setInStealthMode(!checked);
    mySharedPreferences.edit()
        .putBoolean(DISPLAY_PATTERN_KEY, checked)
        .commit();
  }

  // LockPatternView.OnPatternListener

  public void onPatternStart() {
    // The save button stays hidden while drawing and reappears in onPatternDetected.
    btn_save.setVisibility(View.GONE);
  }

  public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    updateStrength(pattern);
  }

  public void onPatternDetected(List<LockPatternView.Cell> pattern) {
    updateStrength(pattern);
    btn_save.setVisibility(View.VISIBLE);
  }

  public void onPatternCleared() {
    resultView.setText("");
    patternView.setDrawingColor(DrawingColor.RED);
  }

  private void updateStrength(List<Cell> pattern) {
    // For example, a WEAK grade yields the weak-strength text and a red line.
    Strength strength = meter.calculateStrength(pattern);
    resultView.setText(getTextForStrength(strength));
    patternView.setDrawingColor(getColorForStrength(strength));
  }

  /**
   * Overloads finish with a list argument; it computes a strength and discards it.
   */
  public void finish(List<Cell> pattern) {
    meter.calculateStrength(pattern);
  }

  private DrawingColor getColorForStrength(Strength strength) {
    switch (strength) {
      case WEAK:
        return DrawingColor.RED;
      case AVERAGE:
        return DrawingColor.ORANGE;
      case GOOD:
        return DrawingColor.YELLOW;
      case EXCELLENT:
        return DrawingColor.GREEN;
    }
    // Reached only if the strength matches none of the four cases.
    return null;
  }

  private int getTextForStrength(Strength strength) {
    switch (strength) {
      case WEAK:
        return R.string.strength_weak;
      case AVERAGE:
        return R.string.strength_average;
      case GOOD:
        return R.string.strength_good;
      case EXCELLENT:
        return R.string.strength_excellent;
    }
    // Reached only if the strength matches none of the four cases.
    return 0;
  }

  private void savePassword(Context context, List<Cell> cells){
	      	ListCellComplexPref complexObject = new ListCellComplexPref();
	   		complexObject.listFileInfo = cells;
	        // Opens the private preference file that the confirmation screen reads; the cell list
	        // is stored wrapped in a ListCellComplexPref.
	        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,ActCode.PATTERN_CONFIRM_PREFS_FILE, Context.MODE_PRIVATE);			
	    	complexPreferences.putObject(ActCode.PATTERN_CONFIRM_KEY,complexObject);
	    	// putObject alone stores nothing on disk; commit writes the entry before the
	    	// confirmation activity starts.
	    	complexPreferences.commit();
	}  
  
}
