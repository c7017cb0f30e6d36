// Stand-in for the Google Mobile Ads SDK: a native ad whose assets are made from
// its ad unit id (headline, body, call to action, advertiser, a solid-colour icon and main image).
// Registered on an attached NativeAdView it records one impression (AdListener.onAdImpression and
// a paid event in USD); a click on the registered call-to-action view reports onAdClicked/onAdOpened.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;

public class NativeAd {
    private static final int PRECISION_ESTIMATED = 1;

    private final String adUnitId;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final Image icon;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** Built by the stand-in AdLoader for an ad unit id of the form ca-app-pub-<publisher>/<slot>. */
    public NativeAd(String adUnitId, ResponseInfo responseInfo, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
        // Unlike the SDK, whose NativeAd is abstract and built by the SDK itself, the assets here
        // come from the ad unit id: "ca-app-pub-123/456" gives headline "Ad 456" and advertiser
        // "Publisher 123", and an id with no '/' after the prefix makes substring throw.
        String ids = adUnitId.substring("ca-app-pub-".length());
        String publisher = ids.substring(0, ids.indexOf('/'));
        String slot = ids.substring(ids.indexOf('/') + 1);
        int hash = adUnitId.hashCode();
        headline = "Ad " + slot;
        body = "Native ad served for ad unit " + adUnitId;
        callToAction = "Open";
        advertiser = "Publisher " + publisher;
        Drawable iconDrawable = solid(0xFF000000 | (hash & 0xFFFFFF), 128, 128);
        Drawable mainImage = solid(0xFF000000 | (Integer.rotateLeft(hash, 12) & 0xFFFFFF), 1200, 628);
        icon = new Image() {
            @Override
            public Drawable getDrawable() {
                return iconDrawable;
            }
        };
        VideoController videoController = new VideoController();
        mediaContent = new MediaContent() {
            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public Drawable getMainImage() {
                return mainImage;
            }

            @Override
            public VideoController getVideoController() {
                return videoController;
            }
        };
    }

    private static Drawable solid(int color, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(width, height);
        return drawable;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    /**
     * Always null here; the SDK returns the store and price when the ad has them.
     */
    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        onPaidEventListener = null;
    }

    /** Called by NativeAdView once the ad is registered on a view attached to a window. */
    void recordImpression() {
        if (destroyed || impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (onPaidEventListener != null) {
            // floorMod keeps the value in 0..48999, so every paid event is between 1000 and 49999
            // micros and fixed per ad unit id; in the SDK the value comes from the ad response.
            long valueMicros = 1_000L + Math.floorMod(adUnitId.hashCode(), 49_000);
            onPaidEventListener.onPaidEvent(new AdValue(PRECISION_ESTIMATED, "USD", valueMicros));
        }
    }

    /** Called by NativeAdView when its call-to-action view is clicked. */
    void recordClick() {
        if (destroyed || adListener == null) {
            return;
        }
        // The listener may destroy this ad on the click; the open it reported still follows.
        AdListener listener = adListener;
        listener.onAdClicked();
        listener.onAdOpened();
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
