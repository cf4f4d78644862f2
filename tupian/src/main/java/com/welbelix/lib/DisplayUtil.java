package com.welbelix.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 14 dp at density 2.75 is 38.5, giving 39
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Gives the view the height of the status bar, so content below it clears the bar of a
     * translucent window.
     */
    public static void updateNouch(View view, Activity activity) {
        int height = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A result of 0 means there is no such resource, and the height stays 0.
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        // The view must already have layout params.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
