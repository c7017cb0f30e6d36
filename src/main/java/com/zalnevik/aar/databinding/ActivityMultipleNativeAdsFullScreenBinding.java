/*
 * Binds a screen with two ad frames under a LinearLayout root. inflate builds the layout detached
 * and passes its root to bind, which looks up both containers in order and throws on the first
 * absent id. A returned binding always holds both frames, so callers can fill each one without
 * null checks.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Binds the activity_multiple_native_ads_full_screen layout: a LinearLayout root with two ad
 * containers.
 */
public final class ActivityMultipleNativeAdsFullScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout adContainer2;

  /**
   * Reached only from bind, once both containers are non-null.
   */
  private ActivityMultipleNativeAdsFullScreenBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull FrameLayout adContainer2) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adContainer2 = adContainer2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultipleNativeAdsFullScreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultipleNativeAdsFullScreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand, so the binding always holds the layout root.
    View root = inflater.inflate(R.layout.activity_multiple_native_ads_full_screen, parent, false);
    // A null parent with attachToParent true throws from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultipleNativeAdsFullScreenBinding bind(@NonNull View rootView) {
    // The first view not found ends the block and is the one reported.
    int id;
    missingId: {
      id = R.id.adContainer;
      // Searches only the root's descendants. For duplicate ids, the first match in child order is
      // returned.
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adContainer2;
      FrameLayout adContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (adContainer2 == null) {
        break missingId;
      }

      // Any root other than a LinearLayout fails this cast with ClassCastException.
      return new ActivityMultipleNativeAdsFullScreenBinding((LinearLayout) rootView, adContainer,
          adContainer2);
    }
    // Example: if adContainer is found but adContainer2 is absent, id is R.id.adContainer2 and the
    // exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
