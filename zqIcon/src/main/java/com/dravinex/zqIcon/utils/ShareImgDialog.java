/*
 * Dialog offering three ways to share one fixed image file: WeChat chat, WeChat moments and Sina
 * Weibo. The constructor inflates the layout; preView, run from BaseDialog.onCreate, binds the
 * buttons and registers with both SDKs. onClick checks MainActivity.hasNetwork, then shares and
 * dismisses, or shows a toast and stays open. Both share methods build the image path from
 * ShareUtil.fname with "#Package#" replaced by the app's package name, plus "zqIcon_share.jpg".
 * Title and content stay empty strings, so shared text is empty.
 */
package com.dravinex.zqIcon.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dravinex.zqIcon.R;
import com.dravinex.zqIcon.activity.MainActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;

public class ShareImgDialog extends BaseDialog implements IWbCallback {
	
	
	private Activity mActivity;
	private String shareTitle = "";
	private String shareContent = "";
	
	private IWXAPI wxApi;
	private IWeiboShareAPI weiboApi;
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信ID
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";//微博APP key

	public ShareImgDialog(Activity context) {
		// The layout is inflated here so BaseDialog.onCreate can set it as content.
		super(context,R.style.Theme_dialog);
		mActivity = context;
		setLinearLayout(R.layout.dialog_img_share);
	}
	
	@Override
	public void onAuthSuccess(int type) {
		// Only TYPE_SINA is forwarded; other share types are ignored.
		switch (type) {
		case IWbCallback.TYPE_SINA:
			startShareActivity(mActivity, IWbCallback.TYPE_SINA);
			break;

		default:
			break;
		}		
	}
	
	@Override
	public void preView() {
		// The root layout's id matches no case in onClick, so taps outside the buttons do nothing.
		layout.setOnClickListener(this);
		findViewById(R.id.dialog_main_share_weibo).setOnClickListener(this);
		findViewById(R.id.dialog_main_share_friends).setOnClickListener(this);
		findViewById(R.id.dialog_main_share_wechat).setOnClickListener(this);
		
		// The same app id is used to create the API and to register it.
		wxApi = WXAPIFactory.createWXAPI(mActivity, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);
		// registerApp is called right after creation, before any share request.
		weiboApi = WeiboShareSDK.createWeiboAPI(mActivity, WEIBO_APP_KEY);
		weiboApi.registerApp();
	}

	@Override
	public void exec() {
		
	}
	
	@Override
	public boolean isListen() {
		return false;
	}
	
	public static void startShareActivity(Activity activity,int shareType) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_main_share_wechat:
			// Without a network a toast is shown and the dialog stays open.
			if(!MainActivity.hasNetwork()){
				Toast.makeText(getContext(), R.string.share_no_network, Toast.LENGTH_SHORT).show();
			}else {			
				shareToWeixin(false);
				dismiss();
			}
			break;
		case R.id.dialog_main_share_friends:
			if(!MainActivity.hasNetwork()){
				Toast.makeText(getContext(), R.string.share_no_network, Toast.LENGTH_SHORT).show();
			}else {	
				// true selects WeChat moments in shareToWeixin.
				shareToWeixin(true);
				dismiss();
			}
			break;
		case R.id.dialog_main_share_weibo:
			if(!MainActivity.hasNetwork()){
				Toast.makeText(getContext(), R.string.share_no_network, Toast.LENGTH_SHORT).show();
			}else {	
				shareToSinaWeibo();
				dismiss();
			}
			break;
			
		}
		
		super.onClick(view);
	}
	
	private void showToast(int id) {
		Toast.makeText(mActivity, id, Toast.LENGTH_SHORT).show();
	}

	private void shareToWeixin(boolean isWxFriend){
		String img = ShareUtil.fname.replace("#Package#", mActivity.getPackageName())
				+File.separator+"zqIcon_share.jpg";
		Log.v("IMAGE", img);
		// Checks run in order: WeChat installed, API supported, then a minimum support level; each
		// failure only shows a toast.
		if (!wxApi.isWXAppInstalled()) {
			showToast(R.string.weixin_not_installed);
		} else if (!wxApi.isWXAppSupportAPI()) {
			showToast(R.string.weixin_not_SupportAPI);
		} else if ((wxApi.getWXAppSupportAPI() < 553779201)//支持朋友圈的最低微信版本
				&& isWxFriend) {
			showToast(R.string.weixin_not_SupportFriends);
		} else {
			WXImageObject imgObj = new WXImageObject();
 
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = shareTitle;
			msg.description = shareContent;
			imgObj.setImagePath(img);
			msg.mediaObject = imgObj;
 
			// The thumbnail is decoded from the same file being shared.
			Bitmap thumb = BitmapFactory.decodeFile(img);
			msg.setThumbImage(thumb);
 
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Current time in milliseconds tags the request.
			req.transaction = String.valueOf(System.currentTimeMillis()); 
			// isWxFriend true sends to the timeline (moments), false to a chat session.
			req.scene = isWxFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			req.message = msg;
			wxApi.sendReq(req);
			
			dismiss();			
		}
	}
	
	private void shareToSinaWeibo(){
		String img = ShareUtil.fname.replace("#Package#", mActivity.getPackageName())
				+File.separator+"zqIcon_share.jpg";
		Log.v("IMAGE", img);
		TextObject textObject = new TextObject();
		// Weibo text is title followed by content, both empty here.
		textObject.text = shareTitle+shareContent;//微博分享文本
		ImageObject imageObject = new ImageObject();
		imageObject.imagePath = img;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		weiboMessage.imageObject = imageObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;				
		// Text and image go in one multi-message request; the dialog is dismissed without waiting
		// for a reply.
		weiboApi.sendRequest(request);
		dismiss();
	}
}
