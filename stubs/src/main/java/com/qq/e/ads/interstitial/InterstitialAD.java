// Stand-in for the ad SDK's interstitial ad (an ad service, not rebuilt): loadAD() tells the
// listener that no ad came, so nothing is shown.
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(new AdError(AdError.NO_AD, "no ad service"));
        }
    }

    /**
     * Empty here; the SDK shows the ad.
     */
    public void show() {
    }

    public void showAsPopupWindow() {
    }
}
