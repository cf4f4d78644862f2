// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI that talks to the WeChat app on
// the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /**
     * checkSignature is ignored; the SDK checks WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAppApi(context, appId);
    }
}
