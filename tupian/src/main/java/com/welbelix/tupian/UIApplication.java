/*
 * Sets the static _app in onCreate, so getApp and getSharedPreferences work only after the
 * application has been created. Before that, getApp returns null and getSharedPreferences throws.
 * Sets up the image loader once with its default configuration.
 */
package com.welbelix.tupian;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class UIApplication extends Application {
    private static UIApplication _app;

    public static UIApplication getApp() {
        return _app;
    }

    public static SharedPreferences getSharedPreferences() {
        return _app.getSharedPreferences("tupian", MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _app = this;
        // Has to happen before any displayImage call, as in ThemeActivity's grid.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The app's own folder (made by getFilesDir if missing), with a trailing separator;
     * MyFileProvider serves it to other apps.
     */
    public String getAppDir() {
        return getFilesDir().getAbsolutePath() + File.separator;
    }

    public String getVersion() {
        try {
            // Falls back to "" when the package lookup throws.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
