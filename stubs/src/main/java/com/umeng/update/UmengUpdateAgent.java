// Stand-in for the update SDK's UmengUpdateAgent (an update service, not rebuilt): there is no
// update server, so update() finds no update and the dialog listener is never called.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void update(Context context) {
    }
}
