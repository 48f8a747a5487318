package com.allevo.apps.lockscreenzip;

import android.app.Activity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Closes an unlock screen when a call rings or is answered, so the call can be taken. The lock
 * comes back through LockScreenReceiver's own listener when the call ends.
 */
public class StateListener extends PhoneStateListener {
    private final Activity activity;

    public StateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Only ringing or an active call closes the screen; CALL_STATE_IDLE is ignored, and so is
        // the number.
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            activity.finish();
        }
    }
}
