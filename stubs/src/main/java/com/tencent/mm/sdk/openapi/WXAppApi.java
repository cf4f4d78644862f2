// Stand-in for the WeChat SDK's IWXAPI implementation: reads the WeChat app's package entry
// (installed, API level = its versionCode) and hands requests to it as activity intents.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class WXAppApi implements IWXAPI {
    static final String PACKAGE = "com.tencent.mm";

    private final Context context;
    private String appId;

    WXAppApi(Context context, String appId) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        // Only stores the id and always returns true, unlike the WeChat SDK, which registers the
        // app id with the WeChat client.
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return packageInfo() != null;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        // Any level above zero counts here, unlike the WeChat SDK, which compares the level
        // against the one its own build needs.
        return getWXAppSupportAPI() > 0;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean sendReq(SendMessageToWX.Req req) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("appId", appId);
        intent.putExtra("scene", req.scene);
        intent.putExtra("transaction", req.transaction);
        WXMediaMessage msg = req.message;
        if (msg != null) {
            intent.putExtra("title", msg.title);
            intent.putExtra("description", msg.description);
            intent.putExtra("thumbData", msg.thumbData);
            if (msg.mediaObject != null) {
                msg.mediaObject.putExtras(intent);
            }
        }
        return start(intent);
    }

    @Override
    public boolean openWXApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return start(intent);
    }

    private boolean start(Intent intent) {
        if (!isWXAppInstalled()) {
            return false;
        }
        intent.setPackage(PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
