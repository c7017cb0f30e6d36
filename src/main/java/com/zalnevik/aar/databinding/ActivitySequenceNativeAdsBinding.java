/*
 * Gives typed access to the sequence-ads layout's views, found once at bind time under a
 * FrameLayout root. inflate creates the layout detached and passes its root to bind. bind checks
 * the three required ids in order and throws on the first missing one, so only a complete set of
 * views yields a binding.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Binds the activity_sequence_native_ads layout: the ad container, the counter text and the
 * progress bar over it.
 */
public final class ActivitySequenceNativeAdsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final TextView adCounterText;

  @NonNull
  public final ProgressBar adProgressBar;

  /**
   * Private. bind calls it only after all three lookups have returned non-null.
   */
  private ActivitySequenceNativeAdsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull TextView adCounterText,
      @NonNull ProgressBar adProgressBar) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adCounterText = adCounterText;
    this.adProgressBar = adProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySequenceNativeAdsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root stays detached and its layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySequenceNativeAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand, so the binding always holds the layout root.
    View root = inflater.inflate(R.layout.activity_sequence_native_ads, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySequenceNativeAdsBinding bind(@NonNull View rootView) {
    // The first view not found ends the block and is the one reported.
    int id;
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adCounterText;
      // If another view type carries this id, the assignment throws ClassCastException instead of
      // the missing-view error.
      TextView adCounterText = ViewBindings.findChildViewById(rootView, id);
      if (adCounterText == null) {
        break missingId;
      }

      id = R.id.adProgressBar;
      ProgressBar adProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (adProgressBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ActivitySequenceNativeAdsBinding((FrameLayout) rootView, adContainer,
          adCounterText, adProgressBar);
    }
    // id still holds the last id tried, which is the missing one. With adCounterText absent, the
    // message names adCounterText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
