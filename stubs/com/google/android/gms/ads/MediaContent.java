// Stand-in for the Google Mobile Ads SDK: the media of a native ad (a main
// image; the stand-in never has video).
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    boolean hasVideoContent();

    Drawable getMainImage();

    VideoController getVideoController();
}
