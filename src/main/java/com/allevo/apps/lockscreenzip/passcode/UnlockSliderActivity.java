/*
 * Shows a full-screen slide-to-unlock lock screen as a system-alert overlay added through the
 * window manager, with the keyguard disabled both in onCreate and when the window attaches.
 * onCreate inflates the layout into wrapperView, picks a background bitmap from saved preferences,
 * sets up the clock, date text and slider, registers a call-state listener and starts loading a
 * banner ad. The lifecycle methods pass pause, resume and destroy on to the ad view, and onDestroy
 * also stops the call-state listener and removes the overlay. When the slider reports an unlock,
 * onUnlock finishes the activity and runs that teardown.
 */
package com.allevo.apps.lockscreenzip.passcode;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevo.apps.lockscreenzip.MainPreferenceActivity;
import com.allevo.apps.lockscreenzip.R;
import com.allevo.apps.lockscreenzip.StateListener;
import com.allevo.apps.lockscreenzip.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class UnlockSliderActivity extends Activity implements SlideToUnlock.OnUnlockListener {

	private SlideToUnlock slideToUnlock;

	private SharedPreferences mySharedPreferences;
	int prefMode = Context.MODE_PRIVATE;
	Bitmap avatar = null;
	View view, decorView;
	DigitalClock digitalClock;
	TextView datetime;
	WindowManager winMan;
	RelativeLayout wrapperView;
	AdView adView;
	StateListener phoneStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

		// One set of system-alert parameters serves both as this activity's window attributes and
		// as the layout of the overlay added below, so both windows carry the dismiss-keyguard and
		// show-when-locked flags.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				flags, PixelFormat.TRANSLUCENT);

		winMan = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		wrapperView = new RelativeLayout(getBaseContext());

		getWindow().setAttributes(params);

		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

		KeyguardManager.KeyguardLock lock = km.newKeyguardLock("keyguard");
		lock.disableKeyguard();

		winMan = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		// Because a root is passed, the layout is attached to wrapperView and wrapperView itself
		// is returned, so view and wrapperView are the same object and every later findViewById
		// searches the overlay.
		view = View.inflate(this, R.layout.activity_unlock_slider, wrapperView);

		// The overlay lives in the window manager, not in the activity, so it stays on screen
		// until onDestroy removes it.
		winMan.addView(wrapperView, params);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		ImageView layoutScreen = (ImageView) view
				.findViewById(R.id.img_unlock);

		mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, prefMode);

		String imageBackground = mySharedPreferences.getString(
				MainPreferenceActivity.PUT_EXTRACT_IMG_BGR, "");
		String uriDeviceImage = mySharedPreferences.getString(
				MainPreferenceActivity.PUT_EXTRACT_DEVICE_IMG_BGR, "");

		if (avatar != null) {
			avatar.recycle();
			avatar = null;
		}
		// Background choice: only an asset name saved loads that asset; only a device URI saved
		// decodes that image; both set or both empty falls back to the bundled bg1 drawable.
		if (!imageBackground.equals("")
				&& uriDeviceImage.equalsIgnoreCase("")) {

			try {
				// The asset folder name is the preference key itself, followed by the saved file
				// name.
				InputStream ims = getAssets().open(
						MainPreferenceActivity.PUT_EXTRACT_IMG_BGR + "/" + imageBackground);
				avatar = ((BitmapDrawable) Drawable.createFromStream(ims, null)).getBitmap();
				ims.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (!uriDeviceImage.equalsIgnoreCase("")
				&& imageBackground.equals("")) {

			// The screen's pixel width and height are passed as the target size for decoding the
			// chosen device image.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			Uri img = Uri.parse(uriDeviceImage);
			avatar = Utils.getDownsampledBitmap(UnlockSliderActivity.this, img,
					width, height);
		} else {
			avatar = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg1);
		}

		if (avatar != null) {
			layoutScreen.setImageBitmap(avatar);
		}

		// Both branches make the same calls; below API 11 neither runs, as setSystemUiVisibility
		// only exists from that level.
		final int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB
				&& sdk < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			View v = view.findViewById(R.id.activityslidetounlock);
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

			getWindow()
					.getDecorView()
					.setSystemUiVisibility(View.GONE);

		} else if (sdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			View v = view.findViewById(R.id.activityslidetounlock);
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(View.GONE);

		}

		digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);

		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/abc.ttf");

		digitalClock.setTypeface(face);

		slideToUnlock = (SlideToUnlock) view.findViewById(R.id.slidetounlock);

		slideToUnlock.setOnUnlockListener(UnlockSliderActivity.this);

		datetime = (TextView) view.findViewById(R.id.datetime);

		Calendar c = Calendar.getInstance();

		// The weekday name follows the device's default locale, while the numeric part has no zero
		// padding.
		String dayLongName = c.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, Locale.getDefault());

		// Calendar.MONTH is zero-based
		String sDate = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/"
				+ c.get(Calendar.DAY_OF_MONTH) + ", " + dayLongName;

		datetime.setText(sDate);

		// The listener is given this activity and is registered only for call-state changes;
		// onDestroy unregisters it with LISTEN_NONE.
		phoneStateListener = new StateListener(
				UnlockSliderActivity.this);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		
		callAds();
	}
	
	/**
	 * Keeps the banner hidden until an ad actually loads; if loading fails, onAdLoaded never runs
	 * and the banner stays gone.
	 */
	private void callAds() {
		
		adView = (AdView) view.findViewById(R.id.adView);
		
		adView.setVisibility(View.GONE);
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onPause() {
		// adView is null only if onCreate did not reach callAds, so each lifecycle forward checks
		// it first.
		if (adView != null){
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null){
			adView.destroy();
		}
		if (phoneStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		// removeView sits in its own try so that an exception there, such as the overlay no longer
		// being attached, still lets removeAllViews clear the wrapper's children.
		try{
		    if (wrapperView!=null && winMan!=null) {
		   
		    	 try {        
		    		 winMan.removeView(wrapperView);
		    	 }
		    	 catch(Exception e){ e.printStackTrace(); }
		    	 
		   		}
		   if (wrapperView!=null) {
			   wrapperView.removeAllViews();	
		   }
		}
		catch(Exception e){ e.printStackTrace(); }
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground; startService on an already running service only
		// delivers another start command to it.
		startService(new Intent(this, LockScreenService.class));
		if (adView != null){
			adView.resume();
		}
		super.onResume();
	}

	/**
	 * Called when the slide to unlock is triggered; closes the lock screen.
	 */
	@Override
	public void onUnlock() {
		// finish alone would leave the overlay until the system's destroy callback, so onDestroy
		// is called directly to remove the window and listeners at once.
		UnlockSliderActivity.this.finish();
		this.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the default Home, Back and Menu handling does not run
		// while this screen is shown.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.d("HOME", "ok");
			return true; // i kinda blocked these 3 buttons
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("BACK", "ok");
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.d("MENU", "ok");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAttachedToWindow() {
		// The keyguard is disabled again once the window is attached, repeating the step from
		// onCreate with a lock under the same tag.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock lock = keyguardManager
				.newKeyguardLock("keyguard");
		lock.disableKeyguard();
	}

}
