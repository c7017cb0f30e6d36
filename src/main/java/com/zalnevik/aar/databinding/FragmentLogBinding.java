/*
 * Gives typed access to the log screen's filter field, buttons and log list, found once below a
 * LinearLayout root. inflate builds fragment_log detached and hands the root to bind. bind checks
 * all eight ids in a fixed order and throws on the first absent one. A returned binding therefore
 * has no null field, and callers can wire listeners straight away.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Binds the fragment_log layout: filter field, level buttons and the log list.
 */
public final class FragmentLogBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout, matching the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAll;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnD;

  @NonNull
  public final Button btnE;

  @NonNull
  public final Button btnI;

  @NonNull
  public final Button btnW;

  @NonNull
  public final EditText edtFilter;

  @NonNull
  public final RecyclerView recyclerLogs;

  /**
   * Private, so a binding exists only after all eight lookups succeed.
   */
  private FragmentLogBinding(@NonNull LinearLayout rootView, @NonNull Button btnAll,
      @NonNull Button btnClear, @NonNull Button btnD, @NonNull Button btnE, @NonNull Button btnI,
      @NonNull Button btnW, @NonNull EditText edtFilter, @NonNull RecyclerView recyclerLogs) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.btnClear = btnClear;
    this.btnD = btnD;
    this.btnE = btnE;
    this.btnI = btnI;
    this.btnW = btnW;
    this.edtFilter = edtFilter;
    this.recyclerLogs = recyclerLogs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the view comes back detached with its layout_ attributes unapplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand, so the binding always holds the layout root.
    View root = inflater.inflate(R.layout.fragment_log, parent, false);
    // A null parent with attachToParent true makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogBinding bind(@NonNull View rootView) {
    // The first view not found ends the block and is the one reported.
    int id;
    missingId: {
      id = R.id.btnAll;
      // findChildViewById looks only below the root. When an id repeats, the first match in child
      // order is returned.
      Button btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnD;
      Button btnD = ViewBindings.findChildViewById(rootView, id);
      if (btnD == null) {
        break missingId;
      }

      id = R.id.btnE;
      Button btnE = ViewBindings.findChildViewById(rootView, id);
      if (btnE == null) {
        break missingId;
      }

      id = R.id.btnI;
      Button btnI = ViewBindings.findChildViewById(rootView, id);
      if (btnI == null) {
        break missingId;
      }

      id = R.id.btnW;
      Button btnW = ViewBindings.findChildViewById(rootView, id);
      if (btnW == null) {
        break missingId;
      }

      id = R.id.edtFilter;
      // A view with this id that is not an EditText throws ClassCastException at this assignment
      // rather than the missing-view error.
      EditText edtFilter = ViewBindings.findChildViewById(rootView, id);
      if (edtFilter == null) {
        break missingId;
      }

      id = R.id.recyclerLogs;
      RecyclerView recyclerLogs = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLogs == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when every child is
      // found.
      return new FragmentLogBinding((LinearLayout) rootView, btnAll, btnClear, btnD, btnE, btnI,
          btnW, edtFilter, recyclerLogs);
    }
    // Lookups run in the order written. If btnE and edtFilter are both absent, id holds R.id.btnE
    // and only btnE is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
