package com.dy.csjdy.utlis;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /**
     * True when writing external storage is granted; otherwise asks for reading and writing it and
     * returns false, and the answer comes to the activity's onRequestPermissionsResult.
     */
    public static boolean isGrantExternalRW(Activity activity) {
        // Only write access is checked; Activity.checkSelfPermission needs API 23.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1 marks this request in onRequestPermissionsResult, where the caller has to
        // retry.
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }
}
