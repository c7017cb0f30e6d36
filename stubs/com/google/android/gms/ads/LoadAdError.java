// Stand-in for the Google Mobile Ads SDK: the error passed to
// AdListener.onAdFailedToLoad when an ad cannot be loaded.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
