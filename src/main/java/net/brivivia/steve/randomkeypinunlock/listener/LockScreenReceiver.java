/*
 * Decides when the custom unlock screen appears and keeps LockScreenService running around phone
 * calls. onReceive shows the unlock activity on screen off or on the call-end action. Ten seconds
 * after boot, it starts the service and the unlock screen if they are allowed. Every receive also
 * makes sure one static phone state listener is registered; that listener works through the
 * Context saved by the receiver instance that created it. An idle call state restarts the service,
 * and ringing or an active call stops it. Starting anything requires the default preference
 * service_enabled.
 */
package net.brivivia.steve.randomkeypinunlock.listener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.allevo.apps.lockscreenzip.MainPreferenceActivity;
import com.allevo.apps.lockscreenzip.UnlockPatternActivity;
import com.allevo.apps.lockscreenzip.passcode.UnlockPassCodeIMGActivity;
import com.allevo.apps.lockscreenzip.passcode.UnlockSliderActivity;
import com.allevo.apps.lockscreenzip.passcode.ZipanimtionActivity;
import com.allevo.apps.lockscreenzip.utils.PrefScreenState;
import com.allevo.apps.lockscreenzip.utils.Utils;

public class LockScreenReceiver extends BroadcastReceiver {
	/**
	 * Custom action that onReceive handles like screen off, by showing the unlock screen again.
	 */
	public static String ACTION_CALL_END = "receiver.lockscreen.receiver.CUSTOM_INTENT";
	private SharedPreferences mySharedPreferences;
	Context context;
	PrefScreenState prefScreenState;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Saved so that the phone state listener and startService/stopService have a Context when
		// they run outside onReceive.
		this.context = context;
		prefScreenState = new PrefScreenState(context);
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			startUnlockScreen(context);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			
			System.out.print("LockScreenReceiver: ACTION_BOOT_COMPLETED");
			// Wait ten seconds after boot before starting the service and lock screen
			Handler handlerTimer = new Handler();
			// The Runnable reads the preferences when it runs, so a change to service_enabled
			// during the ten-second wait is respected. On API 23 and above nothing starts without
			// overlay permission.
			handlerTimer.postDelayed(new Runnable () {
                public void run() {
                	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        			Boolean service_enabled = prefs.getBoolean("service_enabled", false);
        			try {
						System.out.print("LockScreenReceiver: service_enabled"+service_enabled);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
        			if (service_enabled) {
        				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        					if (Settings.canDrawOverlays(context)) {
        						Intent i = new Intent(context, LockScreenService.class);
            					context.startService(i);
            					startUnlockScreen(context);
        					}
        				} else {
        					Intent i = new Intent(context, LockScreenService.class);
        					context.startService(i);
        					startUnlockScreen(context);
        				}
        				
        			}
                }
			}, 10000);
			
			
		} else if (intent.getAction().equals(ACTION_CALL_END)) {
			startUnlockScreen(context);
		}

		// The listener is static, so only the first receive in the process creates and registers
		// it. Later receiver instances reuse it, and it keeps using the Context of that first
		// instance.
		if (phoneStateListener == null) {
			phoneStateListener = new StateListener();
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	private static StateListener phoneStateListener;

	// Create custom PhoneStateListener
	class StateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// Example: an incoming call goes RINGING then OFFHOOK, which stops the service twice.
			// Hanging up gives IDLE, which restarts the service and, if Utils reports the last
			// state as locked, shows the unlock screen.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if(Utils.isLastLockedState(context))
					startUnlockScreen(context);
				// startService checks service_enabled and overlay permission itself, so this does
				// nothing while the lock is turned off.
				startService();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				stopService();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				stopService();
				break;
			default:
				startService();
				break;
			}

		}

	}

	/**
	 * Stops the service without checking any preference; stopping a service that is not running
	 * has no effect.
	 */
	public void stopService() {
		Intent intent = new Intent(context, LockScreenService.class);
		context.stopService(intent);
	}

	/**
	 * Does nothing unless "service_enabled" is true and, on API 23 and above, overlays are allowed.
	 */
	public void startService() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.getBoolean("service_enabled", false)
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
			return;
		}
		Intent intent = new Intent(context, LockScreenService.class);
		context.startService(intent);

	}

	/**
	 * Picks the unlock activity from the lock type stored in the MainPreferenceActivity.PREFS
	 * file. That file is separate from the default preferences that hold service_enabled.
	 */
	private void startUnlockScreen(Context context) {
		 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean service_enabled = prefs.getBoolean("service_enabled", false);
		if (service_enabled) {
			System.out.print("LockScreenReceiver ->startUnlockScreen: if(service_enabled)");
			mySharedPreferences = context.getSharedPreferences(
					MainPreferenceActivity.PREFS, Context.MODE_PRIVATE);
			String prefValue = mySharedPreferences.getString(
					MainPreferenceActivity.PREFS_LOCK_TYPE,
					MainPreferenceActivity.DEFAULT_STYLE);

			Intent intent;

			// Lock types map to activities: 4 and 5 open the slider, 6 the zip animation, 7 the
			// pattern, 3 and 2 the image passcode. Any other value also opens the
			// slider.
			if (prefValue.equals("4") || prefValue.equals("5")) {
				intent = new Intent(context, UnlockSliderActivity.class);
			} else if (prefValue.equals("6")) {
				intent = new Intent(context, ZipanimtionActivity.class);
			} else if (prefValue.equals("7")) {
                intent = new Intent(context, UnlockPatternActivity.class);
            } else if (prefValue.equals("3")) {
				intent = new Intent(context, UnlockPassCodeIMGActivity.class);
			} else if (prefValue.equals("2")) {
				intent = new Intent(context, UnlockPassCodeIMGActivity.class);
			} else {
				intent = new Intent(context, UnlockSliderActivity.class);
			}

			// NEW_TASK is required when starting from a receiver Context. CLEAR_TOP closes any
			// activities above an existing instance of the same unlock activity in its task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	public boolean isScreenOn(Context context) {
		boolean screenOn = false;
		if(MainPreferenceActivity.isRunning){
			screenOn = false;
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
				DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
				// The screen counts as on if any display is not off
				for (Display display : dm.getDisplays()) {
					if (display.getState() != Display.STATE_OFF) {
						screenOn = true;
					}
				}
			}else{
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				screenOn = pm.isScreenOn();
			}
		}

		return screenOn;
	}

}
