// Stand-in for the Google Mobile Ads SDK: the error passed to
// OnAdInspectorClosedListener when the ad inspector cannot be opened.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message) {
        super(code, message);
    }
}
