/*
 * Binds the activity_main layout to typed fields so callers can reach its buttons without looking
 * up ids themselves. The path runs from either inflate method, through bind, to the private
 * constructor. inflate builds the view tree and hands its root to bind. bind finds each of the 18
 * buttons under that root in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names its resource. Only when all 18 are found does it build an
 * instance, so every field of a constructed binding refers to a real view.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot; bind casts its argument
   * to ScrollView before storing it here.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each button field is public and final and is set once by the constructor, which bind calls
   * only after all 18 lookups succeed.
   */
  @NonNull
  public final Button btnClosePopup;

  @NonNull
  public final Button btnExpandBanner;

  @NonNull
  public final Button btnHideBanner;

  @NonNull
  public final Button btnHideReload;

  @NonNull
  public final Button btnLanguageIntro;

  @NonNull
  public final Button btnLoadBanner;

  @NonNull
  public final Button btnLoadFullscreenMultiple;

  @NonNull
  public final Button btnLoadFullscreenSequence;

  @NonNull
  public final Button btnLoadFullscreenSingle;

  @NonNull
  public final Button btnLoadOverlayPopup;

  @NonNull
  public final Button btnLoadOverlayReload;

  @NonNull
  public final Button btnShowBanner;

  @NonNull
  public final Button btnShowFullscreenMultiple;

  @NonNull
  public final Button btnShowFullscreenSequence;

  @NonNull
  public final Button btnShowFullscreenSingle;

  @NonNull
  public final Button btnShowOverlayPopup;

  @NonNull
  public final Button btnShowOverlayReload;

  @NonNull
  public final Button btnStopReload;

  /**
   * Private, so bind is the only way to create a binding; it stores its arguments without checking
   * them, because bind has already checked them.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button btnClosePopup,
      @NonNull Button btnExpandBanner, @NonNull Button btnHideBanner,
      @NonNull Button btnHideReload, @NonNull Button btnLanguageIntro,
      @NonNull Button btnLoadBanner, @NonNull Button btnLoadFullscreenMultiple,
      @NonNull Button btnLoadFullscreenSequence, @NonNull Button btnLoadFullscreenSingle,
      @NonNull Button btnLoadOverlayPopup, @NonNull Button btnLoadOverlayReload,
      @NonNull Button btnShowBanner, @NonNull Button btnShowFullscreenMultiple,
      @NonNull Button btnShowFullscreenSequence, @NonNull Button btnShowFullscreenSingle,
      @NonNull Button btnShowOverlayPopup, @NonNull Button btnShowOverlayReload,
      @NonNull Button btnStopReload) {
    this.rootView = rootView;
    this.btnClosePopup = btnClosePopup;
    this.btnExpandBanner = btnExpandBanner;
    this.btnHideBanner = btnHideBanner;
    this.btnHideReload = btnHideReload;
    this.btnLanguageIntro = btnLanguageIntro;
    this.btnLoadBanner = btnLoadBanner;
    this.btnLoadFullscreenMultiple = btnLoadFullscreenMultiple;
    this.btnLoadFullscreenSequence = btnLoadFullscreenSequence;
    this.btnLoadFullscreenSingle = btnLoadFullscreenSingle;
    this.btnLoadOverlayPopup = btnLoadOverlayPopup;
    this.btnLoadOverlayReload = btnLoadOverlayReload;
    this.btnShowBanner = btnShowBanner;
    this.btnShowFullscreenMultiple = btnShowFullscreenMultiple;
    this.btnShowFullscreenSequence = btnShowFullscreenSequence;
    this.btnShowFullscreenSingle = btnShowFullscreenSingle;
    this.btnShowOverlayPopup = btnShowOverlayPopup;
    this.btnShowOverlayReload = btnShowOverlayReload;
    this.btnStopReload = btnStopReload;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView itself, which the covariant return type allows in place of the View
    // that ViewBinding declares.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the layout is inflated standalone and is not added to
    // any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here so that the inflater returns the layout root and not the parent;
    // attaching is done by hand below instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, so after a break it still names the view that was
    // not found.
    int id;
    // Labeled block: any failed lookup breaks out to the error path after the block, and a full
    // pass returns from inside it.
    missingId: {
      id = R.id.btn_close_popup;
      // findChildViewById searches the views under rootView for this id and returns null when none
      // matches.
      Button btnClosePopup = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePopup == null) {
        break missingId;
      }

      id = R.id.btn_expand_banner;
      Button btnExpandBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnExpandBanner == null) {
        break missingId;
      }

      id = R.id.btn_hide_banner;
      Button btnHideBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnHideBanner == null) {
        break missingId;
      }

      id = R.id.btn_hide_reload;
      Button btnHideReload = ViewBindings.findChildViewById(rootView, id);
      if (btnHideReload == null) {
        break missingId;
      }

      id = R.id.btn_language_intro;
      Button btnLanguageIntro = ViewBindings.findChildViewById(rootView, id);
      if (btnLanguageIntro == null) {
        break missingId;
      }

      id = R.id.btn_load_banner;
      Button btnLoadBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadBanner == null) {
        break missingId;
      }

      id = R.id.btn_load_fullscreen_multiple;
      Button btnLoadFullscreenMultiple = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadFullscreenMultiple == null) {
        break missingId;
      }

      id = R.id.btn_load_fullscreen_sequence;
      Button btnLoadFullscreenSequence = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadFullscreenSequence == null) {
        break missingId;
      }

      id = R.id.btn_load_fullscreen_single;
      Button btnLoadFullscreenSingle = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadFullscreenSingle == null) {
        break missingId;
      }

      id = R.id.btn_load_overlay_popup;
      Button btnLoadOverlayPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadOverlayPopup == null) {
        break missingId;
      }

      id = R.id.btn_load_overlay_reload;
      Button btnLoadOverlayReload = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadOverlayReload == null) {
        break missingId;
      }

      id = R.id.btn_show_banner;
      Button btnShowBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnShowBanner == null) {
        break missingId;
      }

      id = R.id.btn_show_fullscreen_multiple;
      Button btnShowFullscreenMultiple = ViewBindings.findChildViewById(rootView, id);
      if (btnShowFullscreenMultiple == null) {
        break missingId;
      }

      id = R.id.btn_show_fullscreen_sequence;
      Button btnShowFullscreenSequence = ViewBindings.findChildViewById(rootView, id);
      if (btnShowFullscreenSequence == null) {
        break missingId;
      }

      id = R.id.btn_show_fullscreen_single;
      Button btnShowFullscreenSingle = ViewBindings.findChildViewById(rootView, id);
      if (btnShowFullscreenSingle == null) {
        break missingId;
      }

      id = R.id.btn_show_overlay_popup;
      Button btnShowOverlayPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnShowOverlayPopup == null) {
        break missingId;
      }

      id = R.id.btn_show_overlay_reload;
      Button btnShowOverlayReload = ViewBindings.findChildViewById(rootView, id);
      if (btnShowOverlayReload == null) {
        break missingId;
      }

      // Last of the 18 lookups; reaching the constructor call below means none of them returned
      // null.
      id = R.id.btn_stop_reload;
      Button btnStopReload = ViewBindings.findChildViewById(rootView, id);
      if (btnStopReload == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; a root of any other type makes it throw
      // ClassCastException.
      return new ActivityMainBinding((ScrollView) rootView, btnClosePopup, btnExpandBanner,
          btnHideBanner, btnHideReload, btnLanguageIntro, btnLoadBanner, btnLoadFullscreenMultiple,
          btnLoadFullscreenSequence, btnLoadFullscreenSingle, btnLoadOverlayPopup,
          btnLoadOverlayReload, btnShowBanner, btnShowFullscreenMultiple, btnShowFullscreenSequence,
          btnShowFullscreenSingle, btnShowOverlayPopup, btnShowOverlayReload, btnStopReload);
    }
    // Turns the numeric id that failed into its full resource name, so the message shows the
    // view's declared name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported: if btn_hide_banner and
    // btn_stop_reload were both absent, the loop breaks at btn_hide_banner and never checks the
    // other.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
