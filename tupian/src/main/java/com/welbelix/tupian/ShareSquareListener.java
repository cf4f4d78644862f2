package com.welbelix.tupian;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shares the loaded bitmap to the square target once loading finishes. Errors, cancels and
 * failures are dropped.
 */
final class ShareSquareListener implements ImageLoadingListener {
    final ShareSquareOperator operator;
    ShareSquareListener(final ShareSquareOperator operator) {
        this.operator = operator;
    }
    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        try {
            operator.activity.shareToSquare(arg2);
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
