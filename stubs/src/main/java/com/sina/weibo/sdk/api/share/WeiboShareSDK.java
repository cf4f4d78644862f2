// Stand-in for the Weibo SDK's WeiboShareSDK: makes the IWeiboShareAPI that talks to the Weibo
// app on the device.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboAppApi(context, appKey);
    }
}
