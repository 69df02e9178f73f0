/*
 * Binds the ps_alert_dialog layout, whose root LinearLayout is exposed both by getRoot and as the
 * loading field, so no child lookup by ID is needed. Each inflate path inflates the layout
 * unattached, adds it to the parent only on request, and passes the result to bind.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lib.picture_selector.R;

public final class PsAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout loading;

  private PsAlertDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout loading) {
    this.rootView = rootView;
    this.loading = loading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the layout's own root the return value; if attachToParent is
    // true, parent must be non-null or the addView call throws.
    View root = inflater.inflate(R.layout.ps_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsAlertDialogBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout loading = (LinearLayout) rootView;
    return new PsAlertDialogBinding((LinearLayout) rootView, loading);
  }
}
