// Stand-in for the Google Mobile Ads SDK: callback of MobileAds.openAdInspector;
// the error is null when the inspector opened and closed.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
