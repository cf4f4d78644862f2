/*
 * Image-load callback for the square share: when ImageLoader delivers the original bitmap, it
 * passes it to the operator's ImageActivity.shareToSquare, while cancelled, failed or started
 * events do nothing.
 */
package com.welbelix.tupian;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ShareSquareListener implements ImageLoadingListener {
    final ShareSquareOperator operator;
    ShareSquareListener(final ShareSquareOperator operator) {
        this.operator = operator;
    }
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Anything thrown while sharing is swallowed, so a failed share ends silently.
        try {
            operator.activity.shareToSquare(loadedImage);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }
}
