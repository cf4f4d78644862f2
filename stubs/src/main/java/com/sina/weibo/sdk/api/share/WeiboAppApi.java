// Stand-in for the Weibo SDK's IWeiboShareAPI implementation: hands a post to the Weibo app on
// the device as an activity intent, or returns false when it isn't installed.
package com.sina.weibo.sdk.api.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

class WeiboAppApi implements IWeiboShareAPI {
    static final String PACKAGE = "com.sina.weibo";

    private final Context context;
    private final String appKey;

    WeiboAppApi(Context context, String appKey) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appKey = appKey;
    }

    private boolean installed() {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Always true and registers nothing here; the SDK registers the app with the installed Weibo
     * client.
     */
    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
        if (!installed()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appKey", appKey);
        intent.putExtra("transaction", request.transaction);
        WeiboMultiMessage msg = request.multiMessage;
        if (msg != null && msg.textObject != null) {
            intent.putExtra("text", msg.textObject.text);
        }
        if (msg != null && msg.imageObject != null) {
            intent.putExtra("imagePath", msg.imageObject.imagePath);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
