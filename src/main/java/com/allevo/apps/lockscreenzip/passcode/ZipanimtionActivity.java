/*
 * Shows a full-screen zipper image over the lock screen and closes itself once the user drags the
 * zipper far enough down. onCreate adds an overlay view through WindowManager, disables the
 * keyguard, reads which zipper artwork to use from shared preferences, registers a call-state
 * listener and may start a banner ad. Each onResume wires a touch listener that maps finger height
 * to one of ten frames. Reaching frame 8 or beyond calls setLockScreenHidden, which records the
 * unlocked state through Utils and finishes. onDestroy releases the overlay, the listener and the
 * ad, and MainPreferenceActivity.isRunning is true only between onResume and onPause.
 */
package com.allevo.apps.lockscreenzip.passcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allevo.apps.lockscreenzip.MainPreferenceActivity;
import com.allevo.apps.lockscreenzip.R;
import com.allevo.apps.lockscreenzip.StateListener;
import com.allevo.apps.lockscreenzip.utils.Utils;
import com.allevo.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressWarnings("deprecation")
public class ZipanimtionActivity extends Activity {
	/**
	 * Set by initializeComponents from the inflated overlay, so it is null until the first
	 * onResume.
	 */
	private ImageView zipImageView;
	/**
	 * Index of the frame last shown; the touch listener unlocks once this reaches 8 or more.
	 */
	private int frameNumber = 0;
	/**
	 * Row of IMAGE_UNZIP, that is, which zipper artwork set is drawn; it stays 0 unless the
	 * preference names another row.
	 */
	private int imgPos = 0;

	/**
	 * Seven artwork sets of ten frames each, indexed [imgPos][frame]; imgPos must stay within 0..6
	 * and frame within 0..9, or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[][] IMAGE_UNZIP = {
			{ R.drawable.u01, R.drawable.u02, R.drawable.u03, R.drawable.u04, R.drawable.u05, R.drawable.u06, R.drawable.u07, R.drawable.u08, R.drawable.u09, R.drawable.u010 },
			{ R.drawable.u11, R.drawable.u12, R.drawable.u13, R.drawable.u14, R.drawable.u15, R.drawable.u16, R.drawable.u17, R.drawable.u18, R.drawable.u19, R.drawable.u110 },
			{ R.drawable.u21, R.drawable.u22, R.drawable.u23, R.drawable.u24, R.drawable.u25, R.drawable.u26, R.drawable.u27, R.drawable.u28, R.drawable.u29, R.drawable.u210 },
			{ R.drawable.u31, R.drawable.u32, R.drawable.u33, R.drawable.u34, R.drawable.u35, R.drawable.u36, R.drawable.u37, R.drawable.u38, R.drawable.u39, R.drawable.u310 },
			{ R.drawable.u41, R.drawable.u42, R.drawable.u43, R.drawable.u44, R.drawable.u45, R.drawable.u46, R.drawable.u47, R.drawable.u48, R.drawable.u49, R.drawable.u410 },
			{ R.drawable.u51, R.drawable.u52, R.drawable.u53, R.drawable.u54, R.drawable.u55, R.drawable.u56, R.drawable.u57, R.drawable.u58, R.drawable.u59, R.drawable.u510 },
			{ R.drawable.u61, R.drawable.u62, R.drawable.u63, R.drawable.u64, R.drawable.u65, R.drawable.u66, R.drawable.u67, R.drawable.u68, R.drawable.u69, R.drawable.u610 }
	
	};

	/**
	 * Shows column index of the current row and sets frameNumber to index + 1, so index 9 gives
	 * 10; any index outside 0..9 changes nothing. The touch listener overwrites frameNumber right
	 * after calling this.
	 */
	private void setImage(int index) {
		switch (index) {
		case 0:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][0]);
			frameNumber = 1;
			break;
		case 1:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][1]);
			frameNumber = 2;
			break;
		case 2:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][2]);
			frameNumber = 3;
			break;
		case 3:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][3]);
			frameNumber = 4;
			break;
		case 4:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][4]);
			frameNumber = 5;
			break;
		case 5:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][5]);
			frameNumber = 6;
			break;
		case 6:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][6]);
			frameNumber = 7;
			break;
		case 7:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][7]);
			frameNumber = 8;
			break;
		case 8:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][8]);
			frameNumber = 9;
			break;
		case 9:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][9]);
			frameNumber = 10;
			break;
		default:
			break;
		}
	}

	WindowManager winMan;
	RelativeLayout wrapperView;
	View view;
	AdView adView;
	StateListener phoneStateListener;

	/**
	 * Power, volume, mute and home key events are consumed by returning true; every other key
	 * returns false without calling super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_POWER)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_POWER)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_HOME))

		{

			return true;
		}

		return false;

	}

	/**
	 * Left empty so the back key cannot close the lock screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Needs view from onCreate. Because it runs on every resume, it resets the image to the first
	 * frame of the chosen row and replaces the handler and touch listener each time.
	 */
	public void initializeComponents() {
		zipImageView = (ImageView) view.findViewById(R.id.zipImageView);
		zipImageView.setBackgroundResource(IMAGE_UNZIP[imgPos][0]);

		// The callback shows frame msg.arg1 and records it; returning false lets the Handler's own
		// handleMessage run as well.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				zipImageView .setBackgroundResource(IMAGE_UNZIP[imgPos][msg.arg1]);				
				frameNumber = msg.arg1;
				return false;
			}
		});
		zipImageView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that arrives after the zipper has already reached frame 8 or more
				// unlocks at once.
				if (frameNumber >= 8) {
					setLockScreenHidden();
					return true;
				}
				mScreenHeight = zipImageView.getHeight();
				mScreenWidth = zipImageView.getWidth();
				// Integer bounds at two and three fifths of the width; for example, width 500
				// gives 200 and 300. They are only logged.
				mStartWidthRange = mScreenWidth / 5 * 2;
				mEndWidthRange = mScreenWidth / 5 * 3;
				switch (event.getAction()) {

				default:

					Log.e("event.getX()", event.getX() + "mStartWidthRange" + mStartWidthRange + "mEndWidthRange" + mEndWidthRange);

					if (event.getY() < mScreenHeight / 6 && event.getX() > mStartWidthRange) {
						event.getX();
					}
					// calculate position
					int pos = (int) (event.getY() / (mScreenHeight / 10));
					setImage(pos);
					frameNumber = pos;
					break;
				// Lifting the finger keeps the last frame; nothing rolls the zipper back.
				case MotionEvent.ACTION_UP:
					break;

				}
				if (frameNumber >= 8) {
					setLockScreenHidden();
				}

				return true;
			}
		});
	}

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A system alert window type that shows over the keyguard; the same params serve both this
		// window and the WindowManager overlay added below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
		wrapperView = new RelativeLayout(this.getBaseContext());
		getWindow().setAttributes(params);
		KeyguardManager kgm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The keyguard is disabled here and again in onAttachedToWindow, so this screen is shown
		// in place of the system lock.
		KeyguardManager.KeyguardLock kl = kgm.newKeyguardLock("keyguard");
		kl.disableKeyguard();
		Log.d("CHAY VAO", "UnLockScreenAppActivity");

		winMan = (WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE);
		// Inflating with wrapperView as root attaches the layout to it and returns wrapperView, so
		// view and wrapperView are the same object and later findViewById calls search this
		// overlay.
		view = View.inflate(this, R.layout.bmanactivity_lock, wrapperView);
		// The overlay belongs to WindowManager rather than to the activity's own view tree, so
		// onDestroy has to remove it explicitly.
		winMan.addView(wrapperView, params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.GONE);

		}
		else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		}

		SharedPreferences mySharedPreferences = this.getSharedPreferences(MainPreferenceActivity.PREFS, Activity.MODE_PRIVATE);
		String imageBackground = mySharedPreferences.getString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR_ZIPPER, "");
		if (!imageBackground.equals("")) {
			// A stored file name such as "3.png" becomes row 3; an empty value keeps row 0.
			imgPos = Integer.parseInt(imageBackground.trim().replaceAll(".png", ""));
		}
		//phoneState Switch Lock
		phoneStateListener = new StateListener(this);
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		// StateListener is given this activity and gets call-state changes until onDestroy.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		try {
			// The ad check and the lock-state write share one try, so an exception in checkShowAds
			// skips setLastLockedState.
			checkShowAds();
			Utils.setLastLockedState(this, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * check Show Ads
	 */
	private void checkShowAds() {
		int screenLayout = getResources().getConfiguration().screenLayout;
		// Small screens never get a banner.
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

		}
		else {

			// The class name is the key handed to AppSelfLib together with the start time and the
			// count of 20; the banner is requested only when that call returns true.
			String KEY_NUMBER_UNLOCK_APPEAR = ZipanimtionActivity.class.getName();
			String dtStart = "2016-12-11T09:27:37Z";
			int showAfterCount = 20;
			if (AppSelfLib.isEnableBannerAds(this, KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount)) {
				callAds();
			}

		}
	}

	private void callAds() {
		// Kept GONE until onAdLoaded, so a banner without an ad takes no space in the layout.
		adView = (AdView) view.findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdLeftApplication() {

				// After a click takes the user out of the app, the banner is destroyed and hidden.
				if (adView != null) {
					adView.destroy();
					if (adView != null) {
						adView.setVisibility(View.GONE);
					}
				}

			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private Handler handler;

	private int mScreenWidth;
	private int mScreenHeight;
	private int mStartWidthRange;
	private int mEndWidthRange;

	@Override
	public void onPause() {
		// adView is null unless callAds ran, so these checks cover small screens and disabled
		// banners.
		if (adView != null) {
			adView.pause();
		}
		MainPreferenceActivity.isRunning = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// Wrapped so that a failure while wiring the touch listener still lets super.onResume
			// run.
			initializeComponents();
			if (adView != null) {
				adView.resume();
			}
			MainPreferenceActivity.isRunning = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Stops call-state updates so the listener no longer receives this activity's events.
		if (phoneStateListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		// Each removal step is caught on its own, because finish calls onDestroy directly and the
		// system calls it again later, when the overlay is already detached.
		try {
			if (wrapperView != null && winMan != null) {
				winMan.removeView(wrapperView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (wrapperView != null) {
				wrapperView.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {

		// Repeats the keyguard disable once the window is attached.
		KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();

	}

	private void setLockScreenHidden() {
		try {
			// The unlocked state is recorded first, and finish runs even if that write fails.
			Utils.setLastLockedState(this, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		ZipanimtionActivity.this.finish();
	}

	  @Override
      public void finish() {
          // Calling onDestroy right after super.finish releases the overlay and the listener at
          // once, rather than waiting for the system to destroy the activity.
          super.finish();
          onDestroy();
      }


}
