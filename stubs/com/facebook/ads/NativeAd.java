// Stand-in for the ad service's NativeAd (no served version fits; see the README): loading reports a loaded ad at once.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdLoaded(this);
    }

    @Override
    public boolean isAdInvalidated() {
        return false;
    }
}
