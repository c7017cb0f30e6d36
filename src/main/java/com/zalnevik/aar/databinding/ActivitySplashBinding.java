/*
 * Gives typed access to the splash layout's two required views, which must sit below a FrameLayout
 * root. inflate creates activity_splash detached and passes its root to bind. bind resolves both
 * ids in order and throws on the first missing one, so callers never see a null field.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Binds the activity_splash layout. Splash scene layouts with the same ids (e.g.
 * bgp_012_014_splash_01) bind through {@link #bind(View)} as well.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frAds;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private. Built only by bind, once both views are found.
   */
  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frAds,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.frAds = frAds;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and its layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand, so the binding always holds the layout root.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // A true attachToParent with a null parent throws from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // The first view not found ends the block and is the one reported.
    int id;
    missingId: {
      id = R.id.fr_ads;
      // Only the root's descendants are searched, and when an id repeats, the first match in child
      // order wins.
      FrameLayout frAds = ViewBindings.findChildViewById(rootView, id);
      if (frAds == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new ActivitySplashBinding((FrameLayout) rootView, frAds, progressBar);
    }
    // Example: if fr_ads is found but progressBar is absent, id holds R.id.progressBar and the
    // message names it in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
