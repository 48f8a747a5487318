/*
 * Lets the user set the unlock passcode and stores it under the "password" key of the app's
 * private preferences. The OK button runs savePassCode, which asks isCurrentPassCodeRight, then
 * checks format and confirmation, and only then writes and closes. Subclasses change the screen
 * through getLayoutId and the current-code check, but the layout they return must still contain
 * passwordnew, passwordnewconfirm and buttonOk, because onCreate looks them up.
 */
package com.allevo.apps.lockscreenzip.passcode;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.allevo.apps.lockscreenzip.MainPreferenceActivity;
import com.allevo.apps.lockscreenzip.R;

/**
 * Sets the passcode: digits only, at most 10 (the unlock keypad's 0-9 and maxLength), entered
 * twice.
 */
public class ActivityPassCodeNew extends Activity {
    /**
     * Package-private so a subclass's current-code check can read the stored code.
     */
    SharedPreferences mySharedPreferences;
    private EditText passwordNew;
    private EditText passwordNewConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called before the view lookups, so an override decides which layout the
        // ids are found in.
        setContentView(getLayoutId());
        mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, MODE_PRIVATE);
        passwordNew = (EditText) findViewById(R.id.passwordnew);
        passwordNewConfirm = (EditText) findViewById(R.id.passwordnewconfirm);
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassCode();
            }
        });
    }

    int getLayoutId() {
        return R.layout.activity_new_passcode;
    }

    /**
     * Setting a first passcode needs no current code; a subclass overrides this to demand it.
     */
    boolean isCurrentPassCodeRight() {
        return true;
    }

    private void savePassCode() {
        if (!isCurrentPassCodeRight()) {
            Toast.makeText(this, R.string.re_enter_your_password, Toast.LENGTH_SHORT).show();
            return;
        }
        String passCode = passwordNew.getText().toString();
        // The pattern has to match the whole string: "0123" passes, while "", "12345678901" (11
        // digits) and anything with a space or sign fail. The two fields must then be identical.
        if (!passCode.matches("[0-9]{1,10}") || !passCode.equals(passwordNewConfirm.getText().toString())) {
            Toast.makeText(this, R.string.password_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        // commit writes before it returns, so the new code is already stored when this screen
        // closes.
        mySharedPreferences.edit().putString("password", passCode).commit();
        finish();
    }
}
