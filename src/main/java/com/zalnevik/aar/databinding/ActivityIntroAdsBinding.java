/*
 * Keeps typed references to the intro-ads layout's views, found once at bind time. Both inflate
 * overloads create the layout detached and route through bind, which resolves each required id in
 * a fixed order and throws on the first one absent. A returned binding therefore never holds a
 * null view.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Binds the activity_intro_ads layout: the intro pager, the ad frame and the next button.
 */
public final class ActivityIntroAdsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final FrameLayout frAds;

  @NonNull
  public final ViewPager2 viewPager2;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private ActivityIntroAdsBinding(@NonNull FrameLayout rootView, @NonNull Button btnNext,
      @NonNull FrameLayout frAds, @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.frAds = frAds;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntroAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIntroAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand, so the binding always holds the layout root.
    View root = inflater.inflate(R.layout.activity_intro_ads, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIntroAdsBinding bind(@NonNull View rootView) {
    // The first view not found ends the block and is the one reported.
    int id;
    missingId: {
      id = R.id.btn_next;
      // findChildViewById searches only below the root, so the root's own id never matches. With
      // duplicate ids, the first match in child order wins.
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.fr_ads;
      FrameLayout frAds = ViewBindings.findChildViewById(rootView, id);
      if (frAds == null) {
        break missingId;
      }

      id = R.id.view_pager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // The cast needs a FrameLayout root. Any other root type throws ClassCastException after all
      // lookups succeed.
      return new ActivityIntroAdsBinding((FrameLayout) rootView, btnNext, frAds, viewPager2);
    }
    // Example: if btn_next is found but fr_ads is absent, id stays at R.id.fr_ads, so the message
    // names fr_ads in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
