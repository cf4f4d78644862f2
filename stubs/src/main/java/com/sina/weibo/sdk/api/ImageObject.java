// Stand-in for the Weibo SDK's ImageObject: a picture of a post, by its file path.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
