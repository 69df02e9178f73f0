/*
 * Binds the ps_custom_preview_image layout, a FrameLayout wrapping one PhotoView. Inflation
 * follows the detached-then-optional-addView pattern, and bind looks up the single preview_image
 * child, throwing a NullPointerException with its resource name if it is absent.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;
import com.lib.picture_selector.photoview.PhotoView;

public final class PsCustomPreviewImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoView previewImage;

  private PsCustomPreviewImageBinding(@NonNull FrameLayout rootView,
      @NonNull PhotoView previewImage) {
    this.rootView = rootView;
    this.previewImage = previewImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsCustomPreviewImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsCustomPreviewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so its own root is returned; adding it to parent
    // afterwards needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ps_custom_preview_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsCustomPreviewImageBinding bind(@NonNull View rootView) {
    // With only one child to find, the check is inline instead of a labeled block, and id needs no
    // reassignment before the message is built.
    String missingId;
    int id = R.id.preview_image;
    PhotoView previewImage = ViewBindings.findChildViewById(rootView, id);
    if (previewImage == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new PsCustomPreviewImageBinding((FrameLayout) rootView, previewImage);
  }
}
