/*
 * Sheet action that reads the pager's current page when work() runs, loads its origURL through
 * ImageLoader and leaves the friend share to ShareWeixinListener.
 */
package com.welbelix.tupian;

import com.nostra13.universalimageloader.core.ImageLoader;

final class ShareWeixinOperator implements ImageActivity.Operator {
    final ImageActivity activity;
    ShareWeixinOperator(final ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void work() {
        ImageLoader.getInstance().loadImage(activity.images.get(activity.viewPager.getCurrentItem()).origURL, new ShareWeixinListener(this));
    }
}
