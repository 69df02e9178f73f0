/*
 * Binds the ps_fragment_preview layout, a ConstraintLayout combining a MagicalView, a preview
 * title bar, a preview bottom bar, a complete-select widget, two selection labels and a plain
 * click area. The inflate overloads inflate it detached, add it to a parent only on request, and
 * hand the root to bind. bind looks up all seven children in a fixed order and builds the binding
 * only when every lookup succeeds; the first missing one is reported by resource name in a
 * NullPointerException.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;
import com.lib.picture_selector.magical.MagicalView;
import com.lib.picture_selector.widget.CompleteSelectView;
import com.lib.picture_selector.widget.MediumBoldTextView;
import com.lib.picture_selector.widget.PreviewBottomNavBar;
import com.lib.picture_selector.widget.PreviewTitleBar;

public final class PsFragmentPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the PreviewBottomNavBar found under ID bottom_nar_bar, the same ID the selector binding
   * resolves to a BottomNavBar, so each layout must declare the type its binding expects.
   */
  @NonNull
  public final PreviewBottomNavBar bottomNarBar;

  @NonNull
  public final MagicalView magical;

  @NonNull
  public final CompleteSelectView psCompleteSelect;

  @NonNull
  public final MediumBoldTextView psTvSelected;

  @NonNull
  public final MediumBoldTextView psTvSelectedWord;

  /**
   * Kept as a plain View, so the select_click_area ID may sit on any view type.
   */
  @NonNull
  public final View selectClickArea;

  @NonNull
  public final PreviewTitleBar titleBar;

  private PsFragmentPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewBottomNavBar bottomNarBar, @NonNull MagicalView magical,
      @NonNull CompleteSelectView psCompleteSelect, @NonNull MediumBoldTextView psTvSelected,
      @NonNull MediumBoldTextView psTvSelectedWord, @NonNull View selectClickArea,
      @NonNull PreviewTitleBar titleBar) {
    this.rootView = rootView;
    this.bottomNarBar = bottomNarBar;
    this.magical = magical;
    this.psCompleteSelect = psCompleteSelect;
    this.psTvSelected = psTvSelected;
    this.psTvSelectedWord = psTvSelectedWord;
    this.selectClickArea = selectClickArea;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsFragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsFragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own ConstraintLayout, which bind
    // casts; with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.ps_fragment_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsFragmentPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Because id is updated before every lookup, breaking out of this block after, say,
    // ps_tv_selected fails leaves id set to R.id.ps_tv_selected, and the remaining three views are
    // never searched.
    missingId: {
      id = R.id.bottom_nar_bar;
      PreviewBottomNavBar bottomNarBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomNarBar == null) {
        break missingId;
      }

      id = R.id.magical;
      MagicalView magical = ViewBindings.findChildViewById(rootView, id);
      if (magical == null) {
        break missingId;
      }

      id = R.id.ps_complete_select;
      CompleteSelectView psCompleteSelect = ViewBindings.findChildViewById(rootView, id);
      if (psCompleteSelect == null) {
        break missingId;
      }

      id = R.id.ps_tv_selected;
      MediumBoldTextView psTvSelected = ViewBindings.findChildViewById(rootView, id);
      if (psTvSelected == null) {
        break missingId;
      }

      id = R.id.ps_tv_selected_word;
      MediumBoldTextView psTvSelectedWord = ViewBindings.findChildViewById(rootView, id);
      if (psTvSelectedWord == null) {
        break missingId;
      }

      id = R.id.select_click_area;
      View selectClickArea = ViewBindings.findChildViewById(rootView, id);
      if (selectClickArea == null) {
        break missingId;
      }

      id = R.id.title_bar;
      PreviewTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all seven children are found, so a missing child
      // is reported before a wrong root type.
      return new PsFragmentPreviewBinding((ConstraintLayout) rootView, bottomNarBar, magical,
          psCompleteSelect, psTvSelected, psTvSelectedWord, selectClickArea, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
