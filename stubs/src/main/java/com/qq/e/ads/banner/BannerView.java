// Stand-in for the ad SDK's banner view (an ad service, not rebuilt): an empty FrameLayout whose
// loadAD() tells the listener that no ad came, so no ad shows.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
     * Ignored; the SDK refreshes the banner this often.
     */
    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean showClose) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(new AdError(AdError.NO_AD, "no ad service"));
        }
    }

    /** Ends the banner: no further answers reach its listener. */
    public void destroy() {
        listener = null;
    }
}
