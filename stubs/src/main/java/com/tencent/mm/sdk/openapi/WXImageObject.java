// Stand-in for the WeChat SDK's WXImageObject: a picture shared by its file path.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("imagePath", imagePath);
    }
}
