package com.allevo.apps.lockscreenzip;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class SavingConfigActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is locked to portrait so a rotation does not recreate it and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_upload_file_activity);
        // The activity closes itself after 500 ms. finish() is called from the Timer thread, and
        // one retry after another 500 ms is made if it throws. The timer's thread ends after it.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                try {
                    finish();
                } catch (Exception e) {
                    try {
                        Thread.sleep(500);
                        finish();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }, 500);
    }
}
