// Stand-in for the WeChat SDK's WXEmojiObject: an emoji picture shared by its file path.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    private String emojiPath;

    public void setEmojiPath(String path) {
        emojiPath = path;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("emojiPath", emojiPath);
    }
}
