/*
 * Gives typed access to the language screen's views, resolved once from the layout root. inflate
 * builds activity_language detached and hands the root to bind. bind checks the four required ids
 * one after another and throws, naming the first absent one, so a binding that returns holds no
 * null field. The root must be a LinearLayout.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Binds the activity_language layout: title, language list, next button and ad frame.
 */
public final class ActivityLanguageBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout, the type bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final FrameLayout frAds;

  @NonNull
  public final RecyclerView rclLanguage;

  @NonNull
  public final TextView tvTitleLanguage;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private ActivityLanguageBinding(@NonNull LinearLayout rootView, @NonNull Button btnNext,
      @NonNull FrameLayout frAds, @NonNull RecyclerView rclLanguage,
      @NonNull TextView tvTitleLanguage) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.frAds = frAds;
    this.rclLanguage = rclLanguage;
    this.tvTitleLanguage = tvTitleLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand, so the binding always holds the layout root.
    View root = inflater.inflate(R.layout.activity_language, parent, false);
    // Setting attachToParent to true requires a non-null parent, since addView on null throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageBinding bind(@NonNull View rootView) {
    // The first view not found ends the block and is the one reported.
    int id;
    missingId: {
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.fr_ads;
      FrameLayout frAds = ViewBindings.findChildViewById(rootView, id);
      if (frAds == null) {
        break missingId;
      }

      id = R.id.rcl_language;
      // A view carrying this id but of another type fails the implicit cast here with
      // ClassCastException, not with the missing-view error.
      RecyclerView rclLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rclLanguage == null) {
        break missingId;
      }

      id = R.id.tv_title_language;
      TextView tvTitleLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLanguage == null) {
        break missingId;
      }

      return new ActivityLanguageBinding((LinearLayout) rootView, btnNext, frAds, rclLanguage,
          tvTitleLanguage);
    }
    // Reached only through break. id then holds the first missing id, for example
    // R.id.rcl_language when btn_next and fr_ads were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
