/*
 * On any broadcast it is registered for, starts LockScreenService if the service_enabled
 * preference is on, with overlay permission also required on API 23 and above. These are the same
 * checks as the boot path in LockScreenReceiver, but with no delay and no unlock screen.
 */
package net.brivivia.steve.randomkeypinunlock.listener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class RestartServiceAfterUpdated  extends BroadcastReceiver  { 
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Boolean service_enabled = prefs.getBoolean("service_enabled", false);
			if(service_enabled){
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Settings.canDrawOverlays(context)) {
						Intent i = new Intent(context, LockScreenService.class);
						context.startService(i);
					}
				} else {
					Intent i = new Intent(context, LockScreenService.class);
					context.startService(i);
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so a failed start leaves the service stopped, with no
			// retry.
			e.printStackTrace();
		}
	}

}
