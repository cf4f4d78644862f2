/*
 * Holds one shared WeChat SDK handle and builds share requests for images, web pages and emoji,
 * sending each in the session or the timeline scene. regWeixin must run before any send, because
 * mWeixin is only created there. Each send records a code in lastMessage telling which kind of
 * share went out last: 210 image to session, 211 image to timeline, 201 web page, 401 or 402 emoji
 * or link to timeline or not. Every request carries the current millisecond time as its
 * transaction id.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welbelix.tupian.R;
import com.welbelix.tupian.UIApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeixinManager {
        private static WeixinManager instance;
        /**
         * Null until regWeixin runs; three of the send methods dereference it without a check.
         */
        public  IWXAPI mWeixin;
        public int lastMessage;
        public static WeixinManager sharedManager() {
            if(instance == null){
                // The instance is created under the class lock, so concurrent first callers still
                // share one object.
                synchronized (WeixinManager.class){
                    if(instance == null){
                        instance = new WeixinManager();
                    }
                }
            }
            return instance;
        }
        private WeixinManager(){
        }

        public void regWeixin(Context context) {
            // The same app id string is used to create the API, with signature checking on, and to
            // register it.
            mWeixin = WXAPIFactory.createWXAPI(context,
                    "YOUR_WEIXIN_APP_ID", true);
            mWeixin.registerApp("YOUR_WEIXIN_APP_ID");
        }

        public static String getWeixinVersion(Context context){
            try {
                // Returns the installed WeChat versionName, or null when the package is absent or
                // any error occurs.
                PackageInfo pi = context
                       .getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return pi.versionName;
            }catch(Throwable e){
                return null;
            }
        }

        public boolean isWeixinInstalled(){
            // Reports false until regWeixin has run.
            if(mWeixin == null) return false;
            return mWeixin.isWXAppInstalled();
        }
        public void sendImageReqToWeixin(String imagePath, byte[] thumbnail, String title, String description) {

            WXMediaMessage msg = new WXMediaMessage();
            msg.thumbData = thumbnail;
            msg.title = title;
            msg.description = description;

            WXImageObject im = new WXImageObject();
            im.imagePath = imagePath;
            msg.mediaObject = im;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // Two requests made within the same millisecond would carry the same transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            lastMessage = 210;
            mWeixin.sendReq(req);

        }

        /**
         * Same as sendImageReqToWeixin except for the timeline scene and code 211.
         */
        public void sendImageReqToSquare(String imagePath, byte[] thumbnail, String title, String description) {

            WXMediaMessage msg = new WXMediaMessage();
            msg.thumbData = thumbnail;
            msg.title = title;
            msg.description = description;

            WXImageObject im = new WXImageObject();
            im.imagePath = imagePath;
            msg.mediaObject = im;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            req.transaction = String.valueOf(System.currentTimeMillis());
            lastMessage = 211;
            mWeixin.sendReq(req);

        }

    public void sendWebReqToWeixi(String url, byte[] thumbnail, String title,String description){
        WXMediaMessage msg = new WXMediaMessage();

        msg.thumbData = thumbnail;
        msg.title = title;
        msg.description = description;

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        msg.mediaObject = webpageObject;

        // 目前支持会话和朋友圈

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // This method always targets the timeline scene.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.transaction = String.valueOf(System.currentTimeMillis());
        lastMessage = 201;
        mWeixin.sendReq(req);

    }
        public void sendEmotionToWeixin(boolean inMoments,String local){
            WXMediaMessage msg = new WXMediaMessage();

            // The emoji file itself is decoded as the thumbnail, so local must be a path
            // BitmapFactory can read.
            Bitmap thumb = BitmapFactory.decodeFile(local);
            msg.setThumbImage(thumb);

            WXEmojiObject emoji = new WXEmojiObject();
            emoji.setEmojiPath(local);
            msg.mediaObject = emoji;

            // 目前支持会话和朋友圈

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            if(inMoments) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                lastMessage = 401;
            } else {
                lastMessage = 402;
            }

            req.transaction = String.valueOf(System.currentTimeMillis());

            // Unlike the image and web senders above, this one does nothing when regWeixin has not
            // run.
            if(mWeixin!=null)
                mWeixin.sendReq(req);

        }

        /**
         * Shares a link using the launcher icon as the thumbnail and a fixed title and
         * description; it uses the same scene and code rules as sendEmotionToWeixin.
         */
        public void sendWebRequestToWeixi(boolean inMoments, String url){

                    WXMediaMessage msg = new WXMediaMessage();

                    Bitmap thumb =
                            BitmapFactory.decodeResource(UIApplication.getApp().getResources(), R.drawable.ic_launcher );
                    msg.setThumbImage(thumb);
                    msg.title = "疯狂猜电影";
                    msg.description = "这个电影略有些眼熟，谁能帮我猜一下";

                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = url;
                    msg.mediaObject = webpageObject;

                    // 目前支持会话和朋友圈

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    if(inMoments) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        lastMessage = 401;
                    } else {
                        lastMessage = 402;
                    }

                // transaction 字段用于唯一标识一个请求
                req.transaction = String.valueOf(System.currentTimeMillis());

            if(mWeixin!=null)
                    mWeixin.sendReq(req);

        }

        private String buildTransaction(final String type) {
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }

        public void openWXApp() {
            // Does nothing when regWeixin has not run.
            if(mWeixin!=null)
                mWeixin.openWXApp();
        }


}
