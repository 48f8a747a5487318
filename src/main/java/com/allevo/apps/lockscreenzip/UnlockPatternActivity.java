/*
 * Shows a pattern-unlock screen as a system-alert overlay window with the keyguard disabled, a
 * background image, today's date and a banner ad. onCreate builds the overlay, picks the
 * background from shared preferences and registers a call-state listener. LockPatternView reports
 * strokes back through the OnPatternListener callbacks. A finished stroke ends the activity when
 * it matches the pattern stored in ComplexPreferences, or at once when no pattern is stored.
 * onDestroy then removes the overlay and unregisters the listener. Home and Back key events are
 * consumed while the screen is shown.
 */
package com.allevo.apps.lockscreenzip;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevo.apps.lockscreenzip.LockPatternView.Cell;
import com.allevo.apps.lockscreenzip.LockPatternView.DrawingColor;
import com.allevo.apps.lockscreenzip.LockPatternView.OnPatternListener;
import com.allevo.apps.lockscreenzip.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class UnlockPatternActivity extends Activity implements
		OnPatternListener {

	private LockPatternView patternView;
	private TextView resultView;

	/**
	 * Incremented by verifyPassword on each stroke that does not match the stored pattern.
	 */
	private int failedAttempts = 0;

	public static final int[] ZERO_TO_NINE = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	Dialog dialog;
	Dialog overlay;

	ImageView layoutScreen;
	View view;

	private SharedPreferences mySharedPreferences;
	int prefMode = Activity.MODE_PRIVATE;

	/**
	 * Background bitmap chosen in onCreate; any bitmap already held is recycled before a new one
	 * is assigned.
	 */
	Bitmap avatar = null;

	TextView datetime;
	AdView adView;
	StateListener phoneStateListener;

	public Button okButton;
	public Button[] pinButtons;
	public WindowManager winMan;
	public RelativeLayout wrapperView;
	
	Sensor proxSensor;
	SensorManager sm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// overlay window shown over the lock screen
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT);

		// get the window manager
		winMan = (WindowManager) this.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Receives the inflated layout; this container, not the activity's content view, is what
		// gets added to the window manager and removed again in onDestroy.
		wrapperView = new RelativeLayout(getBaseContext());

		// Gives the activity's own window the same type and flags as the overlay.
		getWindow().setAttributes(localLayoutParams);

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
		// Hides the system keyguard while this screen is up; onAttachedToWindow does the same
		// again once the window attaches.
		keyguardLock.disableKeyguard();

		Log.d("CHAY VAO", "UnLockScreenAppActivity");
		winMan = (WindowManager) this.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Passing wrapperView as the root attaches the layout to it and returns wrapperView
		// itself, so view and wrapperView refer to the same container.
		view = View.inflate(this, R.layout.activity_unlock_pattern, wrapperView);
		winMan.addView(wrapperView, localLayoutParams);
		
		patternView = (LockPatternView) view.findViewById(R.id.pattern);
		resultView = (TextView) view.findViewById(R.id.result);

		patternView.setOnPatternListener(this);
		patternView.setVisibility(View.VISIBLE);
		// Called directly so the result text starts empty and the drawing colour starts red before
		// any stroke.
		onPatternCleared();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		layoutScreen = (ImageView) view.findViewById(R.id.img_unlock);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// dim the system bars
			layoutScreen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			this.getWindow().getDecorView()
					.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow()
					.getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			layoutScreen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

			this.getWindow()
					.getDecorView()
					.setSystemUiVisibility(View.GONE);
		}
		mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, prefMode);
		// These two keys choose the background source: an asset filename and a device image URI.
		String filename = mySharedPreferences.getString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR, "");
		String uriDeviceImage = mySharedPreferences.getString(MainPreferenceActivity.PUT_EXTRACT_DEVICE_IMG_BGR, "");
		if (avatar != null) {
			avatar.recycle();
			avatar = null;
		}
		// The asset is used only when the filename is set and the URI is empty, and the device
		// image only in the reverse case. When both are set, or both are empty, the bundled bg1
		// drawable is used.
		if (!filename.equals("") && uriDeviceImage.equalsIgnoreCase(""))
			try {
				// The asset is read from the folder named by the PUT_EXTRACT_IMG_BGR value. On
				// IOException avatar stays null and the ImageView keeps whatever image its layout
				// gives it.
				InputStream ims = this.getAssets().open(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR+"/"+filename);

				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				avatar = ((BitmapDrawable) d).getBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
		else 
			if (!uriDeviceImage.equalsIgnoreCase("") && filename.equals("")){
				// The screen's pixel width and height are passed as the target size for the device
				// image.
				final DisplayMetrics displaymetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				final int height = displaymetrics.heightPixels;
				final int width = displaymetrics.widthPixels;

				Uri img = Uri.parse(uriDeviceImage);
				avatar = Utils.getDownsampledBitmap(this, img, width, height);
		} else
		{
			avatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg1);
		}
		// avatar is null here when the asset read failed or the device image could not be decoded.
		if (avatar != null)
		{
			layoutScreen.setImageBitmap(avatar);
		}

		// Returning false leaves the touch unconsumed, so it keeps propagating after the pattern
		// view is made visible again.
		layoutScreen.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				patternView.setVisibility(View.VISIBLE);
				return false;
			}
		});

		datetime = (TextView) view.findViewById(R.id.datetime);
		Calendar c = Calendar.getInstance();
		// Locale.US keeps English weekday and month abbreviations whatever the device language is.
		// The output is short weekday, four-digit year, short month, then two-digit day.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, yyyy MMM dd",
				Locale.US);
		String datetimeString = sdf.format(c.getTime());
		datetime.setText(datetimeString);

		// telephone state listener
		phoneStateListener = new StateListener(this);
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers for call-state changes so StateListener can react while the lock is shown;
		// onDestroy unregisters it.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);


		// Must run after the layout is inflated, because callAds looks the AdView up in view.
		callAds();
	}

	private void callAds() {
		// Look up the AdView as a resource and load a request.
		adView = (AdView) view.findViewById(R.id.adView);
		// The ad stays hidden until onAdLoaded makes it visible, so an empty slot takes no space.
		adView.setVisibility(View.GONE);

		// set visible when load ad complete
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		// Starts LockScreenService on every resume; for a service that is already running,
		// startService only delivers another start request.
		startService(new Intent(this, LockScreenService.class));
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// LISTEN_NONE stops call-state callbacks from reaching the activity after it is destroyed.
		if (phoneStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		// removeView throws when the view is not attached to the window manager; the catch logs
		// that instead of letting it escape onDestroy.
		try {
			if ((wrapperView != null) && (winMan != null))
			   winMan.removeView(wrapperView);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try {
			if(wrapperView != null)
			   wrapperView.removeAllViews();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		
		// Zero enter and exit animations make the screen vanish without a transition.
		this.overridePendingTransition(0, 0);
		
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		this.onDestroy(); // call onDestroy to clear view
	}

	@Override
	public void onPatternStart() {
		// Clears the error text left by a previous wrong pattern as soon as a new stroke begins.
		resultView.setText("");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	// When user finish input pattern
	@Override
	public void onPatternDetected(List<Cell> cell) {

		// With no pattern stored, any completed stroke unlocks.
		if (getPassword(this.getApplicationContext()) != null) {
			verifyPassword(cell, this.getApplicationContext());
		} else {
			UnlockPatternActivity.this.finish();
			UnlockPatternActivity.this.onDestroy(); // call onDestroy to clear
													// view
		}
	}

	// When user removed all patterns
	@Override
	public void onPatternCleared() {
		resultView.setText("");
		// Red is the normal drawing colour; verifyPassword switches to yellow only on a match.
		patternView.setDrawingColor(DrawingColor.RED);
	}

	private void verifyPassword(List<Cell> cell, Context context) {

		if (checkPassword(cell, context)) {
			patternView.setDrawingColor(DrawingColor.YELLOW);
			UnlockPatternActivity.this.finish();
			UnlockPatternActivity.this.onDestroy(); // call onDestroy to clear
													// view
		} else {
			patternView.setDrawingColor(DrawingColor.RED);
			resultView.setText(R.string.error_password);
			// The pattern view is not cleared here, so the wrong stroke stays on screen in red
			// with the error text.
			failedAttempts++;
		}
	}

	/**
	 * Returns the cells stored under ActCode.PATTERN_KEY in the pattern preferences file, in the
	 * order they were saved.
	 */
	private List<Cell> getPassword(Context context) {
		ComplexPreferences complexPreferences = ComplexPreferences
				.getComplexPreferences(context, ActCode.PATTERN_PREFS_FILE, MODE_PRIVATE);
		ListCellComplexPref complexObject = complexPreferences.getObject(ActCode.PATTERN_KEY,
				ListCellComplexPref.class);
		if (complexObject == null) {
			return null; // no pattern saved
		}
		return complexObject.getListFileInfo();
	}

	/**
	 * Called only after getPassword returned non-null, so savedPattern is not null here. The
	 * order of cells matters: the same cells in a different order do not match.
	 */
	private Boolean checkPassword(List<Cell> cell, Context context) {
		List<Cell> savedPattern = getPassword(context);
		// Example: saved cells (row 0, col 0), (1, 1), (2, 2) and the same three cells drawn in
		// reverse. The sizes match, but the first pair differs (0,0 against 2,2), so the result is
		// false.
		if (cell.size() != savedPattern.size()) {
			return false;
		} else {
			for (int i = 0; i < savedPattern.size(); i++) {
				Cell cell1 = savedPattern.get(i);
				Cell cell2 = cell.get(i);
				int x1 = cell1.getColumn();
				int y1 = cell1.getRow();
				int x2 = cell2.getColumn();
				int y2 = cell2.getRow();

				if (x1 != x2 || y1 != y2)
					return false;
			}
			return true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("onpause","ok");
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * Both the down and up events of Home and Back return true without reaching super, so the
	 * activity never acts on them; every other key goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
				return true;

			case KeyEvent.KEYCODE_BACK:
				return true;
			}

		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			// Prevent from the press of the back button
			case KeyEvent.KEYCODE_BACK:
				if (!event.isCanceled()) {
				}
				return true; // <---Consume

				// Prevent from the press of the home button
			case KeyEvent.KEYCODE_HOME:
				if (!event.isCanceled()) {

				}
				return true; // <---Consume
			}

		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onAttachedToWindow() {

		// Runs when the window attaches and repeats the keyguard disable from onCreate.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);

		KeyguardManager.KeyguardLock keyguardLock = keyguardManager
				.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();
	}
}
