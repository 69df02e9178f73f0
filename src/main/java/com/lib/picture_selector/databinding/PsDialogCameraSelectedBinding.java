/*
 * Binds the ps_dialog_camera_selected layout, a RelativeLayout offering photo, video and cancel
 * options separated by line views. Inflation is detached with an optional addView, and bind
 * resolves six children in a fixed order, building the binding only when all are found. A missing
 * child stops the search at once and raises a NullPointerException carrying that child's resource
 * name.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;

public final class PsDialogCameraSelectedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed TextView, so the view with ID bottom_line must be a TextView in the layout or the
   * lookup's implicit cast fails.
   */
  @NonNull
  public final TextView bottomLine;

  @NonNull
  public final TextView psTvCancel;

  @NonNull
  public final TextView psTvPhoto;

  @NonNull
  public final TextView psTvVideo;

  /**
   * Unlike the other line fields, topLine is only a View, so any view type with this ID is
   * accepted.
   */
  @NonNull
  public final View topLine;

  @NonNull
  public final TextView videoLine;

  private PsDialogCameraSelectedBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView bottomLine, @NonNull TextView psTvCancel, @NonNull TextView psTvPhoto,
      @NonNull TextView psTvVideo, @NonNull View topLine, @NonNull TextView videoLine) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.psTvCancel = psTvCancel;
    this.psTvPhoto = psTvPhoto;
    this.psTvVideo = psTvVideo;
    this.topLine = topLine;
    this.videoLine = videoLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsDialogCameraSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsDialogCameraSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ps_dialog_camera_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsDialogCameraSelectedBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; for example, if cancel and photo are found but ps_tv_video is
    // not, id holds R.id.ps_tv_video at the break and top_line and video_line are never searched.
    missingId: {
      id = R.id.bottom_line;
      TextView bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.ps_tv_cancel;
      TextView psTvCancel = ViewBindings.findChildViewById(rootView, id);
      if (psTvCancel == null) {
        break missingId;
      }

      id = R.id.ps_tv_photo;
      TextView psTvPhoto = ViewBindings.findChildViewById(rootView, id);
      if (psTvPhoto == null) {
        break missingId;
      }

      id = R.id.ps_tv_video;
      TextView psTvVideo = ViewBindings.findChildViewById(rootView, id);
      if (psTvVideo == null) {
        break missingId;
      }

      id = R.id.top_line;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      id = R.id.video_line;
      TextView videoLine = ViewBindings.findChildViewById(rootView, id);
      if (videoLine == null) {
        break missingId;
      }

      // The cast of the root to RelativeLayout happens only after all six lookups succeed.
      return new PsDialogCameraSelectedBinding((RelativeLayout) rootView, bottomLine, psTvCancel,
          psTvPhoto, psTvVideo, topLine, videoLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
