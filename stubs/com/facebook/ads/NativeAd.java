// Stand-in for the ad service's NativeAd (not served here): loading reports a loaded ad at once.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private t listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(t listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void i() {
        listener.a(this);
    }

    @Override
    public boolean a() {
        return false;
    }
}
