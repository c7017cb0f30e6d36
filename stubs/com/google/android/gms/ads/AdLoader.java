// Stand-in for the Google Mobile Ads SDK: loads one native ad per loadAd call,
// answering on the main looper. An AdMob-form ad unit id (ca-app-pub-<digits>/<digits>) yields a
// NativeAd built from that id; any other id fails with LoadAdError code 1. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class AdLoader {
    private static final Pattern AD_UNIT_ID = Pattern.compile("^ca-app-pub-\\d+/\\d+$");
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;
    private final AtomicInteger pendingLoads = new AtomicInteger();

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeAdLoadedListener = nativeAdLoadedListener;
        this.adListener = adListener;
    }

    /**
     * The request is ignored: a matching id always loads, while the SDK can also fail with no
     * fill.
     */
    public void loadAd(AdRequest request) {
        pendingLoads.incrementAndGet();
        new Handler(Looper.getMainLooper()).post(this::deliver);
    }

    public boolean isLoading() {
        return pendingLoads.get() > 0;
    }

    private void deliver() {
        pendingLoads.decrementAndGet();
        if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(
                        new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId));
            }
            return;
        }
        ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString(),
                new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network"));
        NativeAd ad = new NativeAd(adUnitId, responseInfo, adListener);
        if (nativeAdLoadedListener != null) {
            nativeAdLoadedListener.onNativeAdLoaded(ad);
        }
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        /**
         * The context is ignored here; the SDK needs it to load.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdLoadedListener, adListener);
        }
    }
}
