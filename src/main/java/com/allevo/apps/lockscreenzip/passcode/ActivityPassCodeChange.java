package com.allevo.apps.lockscreenzip.passcode;

import android.widget.EditText;

import com.allevo.apps.lockscreenzip.R;

/**
 * Changes the passcode; the new one is taken only with the right current passcode.
 */
public class ActivityPassCodeChange extends ActivityPassCodeNew {
    @Override
    int getLayoutId() {
        return R.layout.activity_change_passcode;
    }

    @Override
    boolean isCurrentPassCodeRight() {
        String current = ((EditText) findViewById(R.id.passwordold)).getText().toString();
        // The entry is matched exactly against the "password" key that ActivityPassCodeNew writes.
        return current.equals(mySharedPreferences.getString("password", ""));
    }
}
