/*
 * Binds the ps_common_dialog layout, a RelativeLayout holding a title, content text, cancel and
 * commit buttons and a divider view. The inflate overloads inflate it unattached, optionally add
 * it to a parent, and pass it to bind, which finds the five children by ID in a fixed order and
 * throws on the first one absent.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;

public final class PsCommonDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnCommit;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private PsCommonDialogBinding(@NonNull RelativeLayout rootView, @NonNull View bottomLine,
      @NonNull Button btnCancel, @NonNull Button btnCommit, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.btnCancel = btnCancel;
    this.btnCommit = btnCommit;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsCommonDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsCommonDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated dialog root as the return value while still letting parent
    // supply layout params; with attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.ps_common_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsCommonDialogBinding bind(@NonNull View rootView) {
    int id;
    // If, say, btn_commit is missing, id already holds R.id.btn_commit when the break runs, so the
    // error names that view and not the divider or cancel button found before it.
    missingId: {
      id = R.id.bottom_line;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_commit;
      Button btnCommit = ViewBindings.findChildViewById(rootView, id);
      if (btnCommit == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout whose root has another type fails here
      // with ClassCastException even when all children exist.
      return new PsCommonDialogBinding((RelativeLayout) rootView, bottomLine, btnCancel, btnCommit,
          tvContent, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
