/*
 * Binds the ps_empty layout, a FrameLayout with no bound children, so bind only checks for null
 * and casts the root. The inflate overloads inflate it unattached and add it to the parent only
 * when asked.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lib.picture_selector.R;

public final class PsEmptyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private PsEmptyBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.ps_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsEmptyBinding bind(@NonNull View rootView) {
    // The explicit null check gives a NullPointerException labelled rootView before the cast; a
    // non-null root of another type fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PsEmptyBinding((FrameLayout) rootView);
  }
}
