/*
 * Constants for result kinds and share targets, plus a callback for successful authorization;
 * ShareImgDialog implements it and acts only on TYPE_SINA.
 */
package com.dravinex.zqIcon.utils;

public interface IWbCallback {
	//结果类型
	public static int RESULT_AUTH_SUCCESS = 0;
	public static int RESULT_AUTH_FAIL = 1;
	public static int RESULT_INFO_SUCCESS = 2;
	public static int RESULT_INFO_FAIL = 3;
	public static int RESULT_SHARE_SUCCESS = 4;
	public static int RESULT_SHARE_FAIL = 5;
	//分享类型
	public static int TYPE_QQ = 0;
	public static int TYPE_SINA = 1;
	public static int TYPE_QQ_ZONE = 2;
	public static int TYPE_MOOD = 3;
	/**
	 * 授权成功
	 * @param type
	 */
	public void onAuthSuccess(int type);
}
