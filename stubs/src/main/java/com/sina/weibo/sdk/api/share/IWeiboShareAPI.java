// Stand-in for the Weibo SDK's IWeiboShareAPI: the calls an app makes to post through Weibo.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
