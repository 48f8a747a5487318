/*
 * While it runs, turns off the system keyguard and listens for screen off through its own
 * LockScreenReceiver, which then shows the unlock screen. Destroying the service undoes both.
 */
package net.brivivia.steve.randomkeypinunlock.listener;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class LockScreenService extends Service {
	LockScreenReceiver lockScreenReceiver;
	KeyguardLock keyguardLock;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Kept in a field so that onDestroy reenables the same lock object that disabled the
		// keyguard.
		keyguardLock = keyguardManager
				.newKeyguardLock("IN");
		keyguardLock.disableKeyguard();

		// Screen off is delivered only to receivers registered in code, so the lock appears only
		// while this service is alive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		lockScreenReceiver = new LockScreenReceiver();
		registerReceiver(lockScreenReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(lockScreenReceiver);
		// The system keyguard comes back once this service no longer replaces it.
		keyguardLock.reenableKeyguard();
	}

}
