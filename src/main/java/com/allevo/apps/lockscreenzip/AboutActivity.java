/*
 * Shows the about screen: it inflates the about layout and keeps no state of its own.
 */
package com.allevo.apps.lockscreenzip;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
