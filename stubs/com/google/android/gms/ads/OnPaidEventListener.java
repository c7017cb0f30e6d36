// Stand-in for the Google Mobile Ads SDK: callback for the paid impression
// of an ad.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
