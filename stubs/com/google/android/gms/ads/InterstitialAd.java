// Stand-in for the Google Mobile Ads InterstitialAd: a load never fills (the listener set by then hears the
// failure on the main looper), it is never loaded, and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(3); // ERROR_CODE_NO_FILL
            }
        });
    }

    public boolean isLoaded() {
        // Fixed false here, while the library's returns true after a load has succeeded.
        return false;
    }

    public void show() {
    }
}
