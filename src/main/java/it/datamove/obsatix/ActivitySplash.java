/*
 * Routes a launch. When the starting intent carries extras, they become a string map for
 * NotificationService; its pending intent is sent if there is one, otherwise the main screen opens
 * with the same extras. A plain launch, or a pending intent that turns out to be cancelled, shows
 * the splash layout, and a timer then opens the main screen.
 */
package it.datamove.obsatix;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends AppCompatActivity {

    private static final String TAG = "ActivitySplash";

    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Map map = new HashMap();
            for (String key : bundle.keySet()) {
                // Each value is turned into text by concatenation, so a null value becomes the
                // string "null".
                map.put(key, "" + bundle.get(key));
                Log.d("knk", key + "->" + bundle.get(key));
            }

            PendingIntent intent = NotificationService.intentFromData(this, map);
            if (intent == null) {
                startMainActivity(bundle);
                finish();
                return;
            } else {
                try {
                    intent.send();
                    finish();
                    return;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }

        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        // On a plain launch the main screen opens after 3000 ms, unless the splash is closed first.
        // TimerTask runs on the timer's own thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                startMainActivity(null);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops the scheduled start when the splash closes before the delay ends;
        // mTimer is null when an extras launch finished early.
        if (mTimer != null)
            mTimer.cancel();
    }

    private void startMainActivity(Bundle b) {
        Intent intent = new Intent();
        intent.setClass(this, ActivityMain.class);
        if (b != null)
            intent.putExtras(b);
        startActivity(intent);
    }
}
