/*
 * Reacts to device admin events for the app. Enabling or disabling the admin brings
 * MainPreferenceActivity to the front, with an extra that says which change happened. Password
 * change, failure and success are only logged.
 */
package net.brivivia.steve.randomkeypinunlock.listener;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allevo.apps.lockscreenzip.MainPreferenceActivity;

public class LockDeviceAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		super.onEnabled(context, intent);
		Intent openMainActivity = new Intent(context, MainPreferenceActivity.class);
		// A receiver has no activity task of its own, so starting an activity from its Context
		// needs NEW_TASK.
		openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Marks this launch as coming from enabling the admin; the disable path sends a different
		// key, disable_policy.
		openMainActivity.putExtra("created_shorcut", "created");
		context.startActivity(openMainActivity);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		super.onDisabled(context, intent);
		Intent openMainActivity = new Intent(context, MainPreferenceActivity.class);
		openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openMainActivity.putExtra("disable_policy", "disabled");
		context.startActivity(openMainActivity);

	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		super.onPasswordChanged(context, intent);
		Log.d("LockDeviceAdminReceiver", "onPasswordChanged");
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		super.onPasswordFailed(context, intent);
		Log.d("LockDeviceAdminReceiver", "onPasswordFailed");
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		super.onPasswordSucceeded(context, intent);
		Log.d("LockDeviceAdminReceiver", "onPasswordSucceeded");
	}

}
