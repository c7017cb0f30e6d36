// Stand-in for the Google Mobile Ads SDK: the container a native ad is shown in.
// It keeps the registered asset views; setNativeAd registers the ad, which records its impression
// once this view is attached to a window, and wires clicks on the call-to-action view to the ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View advertiserView;
    private AdChoicesView adChoicesView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        if (callToActionView != null && callToActionView != view) {
            callToActionView.setOnClickListener(null);
        }
        callToActionView = view;
        wireCallToAction();
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public AdChoicesView getAdChoicesView() {
        return adChoicesView;
    }

    public void setAdChoicesView(AdChoicesView view) {
        adChoicesView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        wireCallToAction();
        // The impression counts as soon as an ad is set on an attached view, whether or not it is
        // on screen; the SDK waits until the ad is actually displayed.
        if (ad != null && isAttachedToWindow()) {
            ad.recordImpression();
        }
    }

    public void destroy() {
        if (callToActionView != null) {
            callToActionView.setOnClickListener(null);
        }
        nativeAd = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.recordImpression();
        }
    }

    private void wireCallToAction() {
        View view = callToActionView;
        if (view == null || nativeAd == null) {
            return;
        }
        // setOnClickListener makes a view clickable; the caller's clickable state is kept.
        boolean clickable = view.isClickable();
        NativeAd ad = nativeAd;
        // Only the call-to-action view reports clicks here; the SDK also handles clicks on the
        // other registered asset views.
        view.setOnClickListener(v -> ad.recordClick());
        view.setClickable(clickable);
    }
}
