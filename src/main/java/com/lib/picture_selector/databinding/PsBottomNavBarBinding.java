/*
 * Binds the ps_bottom_nav_bar layout, which is inflated straight into a caller-supplied parent
 * rather than under a root of its own, so the parent becomes the binding's root. bind looks up the
 * original-checkbox row, the editor and preview labels and the count text by ID beneath that root,
 * and builds the binding only when every one is found; otherwise it throws naming the first absent
 * ID.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;
import com.lib.picture_selector.widget.MediumBoldTextView;

public final class PsBottomNavBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox cbOriginal;

  @NonNull
  public final LinearLayout llOriginal;

  @NonNull
  public final MediumBoldTextView psTvEditor;

  @NonNull
  public final MediumBoldTextView psTvPreview;

  @NonNull
  public final TextView totalCount;

  private PsBottomNavBarBinding(@NonNull View rootView, @NonNull CheckBox cbOriginal,
      @NonNull LinearLayout llOriginal, @NonNull MediumBoldTextView psTvEditor,
      @NonNull MediumBoldTextView psTvPreview, @NonNull TextView totalCount) {
    this.rootView = rootView;
    this.cbOriginal = cbOriginal;
    this.llOriginal = llOriginal;
    this.psTvEditor = psTvEditor;
    this.psTvPreview = psTvPreview;
    this.totalCount = totalCount;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Takes no attach flag: the layout's views end up inside parent, and the returned binding's
   * getRoot is parent itself.
   */
  @NonNull
  public static PsBottomNavBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent because parent is non-null, so the returned view
    // is ignored and parent is bound instead.
    inflater.inflate(R.layout.ps_bottom_nav_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static PsBottomNavBarBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before the search, so a break out of this labeled block leaves
    // id pointing at the first view that was not found, for the message below.
    missingId: {
      id = R.id.cb_original;
      CheckBox cbOriginal = ViewBindings.findChildViewById(rootView, id);
      if (cbOriginal == null) {
        break missingId;
      }

      id = R.id.ll_original;
      LinearLayout llOriginal = ViewBindings.findChildViewById(rootView, id);
      if (llOriginal == null) {
        break missingId;
      }

      id = R.id.ps_tv_editor;
      MediumBoldTextView psTvEditor = ViewBindings.findChildViewById(rootView, id);
      if (psTvEditor == null) {
        break missingId;
      }

      id = R.id.ps_tv_preview;
      MediumBoldTextView psTvPreview = ViewBindings.findChildViewById(rootView, id);
      if (psTvPreview == null) {
        break missingId;
      }

      id = R.id.total_count;
      TextView totalCount = ViewBindings.findChildViewById(rootView, id);
      if (totalCount == null) {
        break missingId;
      }

      return new PsBottomNavBarBinding((View) rootView, cbOriginal, llOriginal, psTvEditor,
          psTvPreview, totalCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
