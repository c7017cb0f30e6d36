/*
 * Gives typed access to the transparent single-ad screen's ad frame. Both inflate overloads create
 * the layout detached and pass the root to bind. bind returns a binding only when the frame is
 * found and otherwise throws, naming the id.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Binds the activity_single_transparent_native_ad_full_screen layout: a FrameLayout root holding
 * the ad container.
 */
public final class ActivitySingleTransparentNativeAdFullScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * Private. bind is the only caller.
   */
  private ActivitySingleTransparentNativeAdFullScreenBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySingleTransparentNativeAdFullScreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the root is returned detached and its layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySingleTransparentNativeAdFullScreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand, so the binding always holds the layout root.
    View root = inflater.inflate(
        R.layout.activity_single_transparent_native_ad_full_screen, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySingleTransparentNativeAdFullScreenBinding bind(@NonNull View rootView) {
    // The first view not found ends the block and is the one reported.
    int id;
    missingId: {
      id = R.id.adContainer;
      // The search skips the root itself. With a repeated id, the first match in child order is
      // taken.
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a FrameLayout.
      return new ActivitySingleTransparentNativeAdFullScreenBinding((FrameLayout) rootView,
          adContainer);
    }
    // getResourceName yields the package:id/name form, so the message ends in id/adContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
