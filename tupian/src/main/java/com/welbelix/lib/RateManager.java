/*
 * Each updateRate call, until the question has been asked, adds one to a use count kept in
 * UserDefaults as a string. Calls 1 to 4 store counts 1..4 and return. The fifth stores 5, sets
 * the asked key and shows the dialog. Because the asked key is written before the dialog appears,
 * every later call returns at once whatever the user answers, so the question comes up at most
 * once. "Later" just closes the dialog.
 */
package com.welbelix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Counts the uses of the app and, at the RATE_AFTER-th, asks once whether to rate it; yes opens
 * the store page of this package.
 */
public class RateManager {
    private static RateManager _instance;
    private static final int RATE_AFTER = 5;
    private static final String KEY_COUNT = "rate_count";
    private static final String KEY_ASKED = "rate_asked";

    public static RateManager sharedManager() {
        if (_instance == null) {
            _instance = new RateManager();
        }
        return _instance;
    }

    public void updateRate(final Activity activity) {
        UserDefaults defaults = UserDefaults.standardUserDefaults();
        // Any stored value counts as asked.
        if (defaults.objectForKey(KEY_ASKED) != null) {
            return;
        }
        int count = defaults.intForKey(KEY_COUNT, 0) + 1;
        defaults.setObject(KEY_COUNT, String.valueOf(count));
        if (count < RATE_AFTER) {
            return;
        }
        // Stored before showing, so the question stays answered even if the dialog is dismissed
        // without a choice.
        defaults.setObject(KEY_ASKED, "1");
        new AlertDialog.Builder(activity)
                .setTitle("给个好评吧")
                .setMessage("喜欢这个应用吗？去应用市场给它打个分吧")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Throwable e) {
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
