// Stand-in for the ad launch screen (the ad service is not rebuilt here): goes on as when no ad comes.
package com.dy.csjdy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qr.config.config;

/**
 * The ad launch screen. The ad service isn't part of this build, so it goes on as it does when no
 * ad comes: it starts the class named by config.pkg and closes.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // config.init() must have set config.pkg before this runs.
            startActivity(new Intent(this, Class.forName(config.pkg)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Closes even when the class is missing, so back never returns to this screen.
        finish();
    }
}
