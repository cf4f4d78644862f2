package com.welbelix.tupian;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shares the loaded bitmap to Weixin once loading finishes. Errors, cancels and failures are
 * dropped.
 */
final class ShareWeixinListener implements ImageLoadingListener {
    final ShareWeixinOperator operator;
    ShareWeixinListener(final ShareWeixinOperator operator) {
        this.operator = operator;
    }
    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        try {
            operator.activity.shareToWeixin(arg2);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }
}
