/*
 * Binds one album folder row: a RelativeLayout root with an ImageView, a MediumBoldTextView and a
 * TextView. bind looks them up in order and throws on the first missing one, naming its resource.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;
import com.lib.picture_selector.widget.MediumBoldTextView;

public final class PsAlbumFolderItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final MediumBoldTextView tvFolderName;

    @NonNull
    public final TextView tvSelectTag;

    private PsAlbumFolderItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView firstImage, @NonNull MediumBoldTextView tvFolderName, @NonNull TextView tvSelectTag) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.tvFolderName = tvFolderName;
        this.tvSelectTag = tvSelectTag;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PsAlbumFolderItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PsAlbumFolderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added to parent only when attachToParent is true; parent must be
        // non-null then.
        View root = inflater.inflate(R.layout.ps_album_folder_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PsAlbumFolderItemBinding bind(@NonNull View rootView) {
        // Outlives the labeled block so the throw can name the id that failed.
        int id;
        // A break skips the return. Example: with first_image found but tv_folder_name absent, id
        // is R.id.tv_folder_name and the message names that resource; tv_select_tag is never
        // looked up.
        missingId: {
            id = R.id.first_image;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.tv_folder_name;
            // The variable's type sets the cast inside findChildViewById, so a view of a different
            // class under this id throws ClassCastException rather than breaking.
            MediumBoldTextView tvFolderName = ViewBindings.findChildViewById(rootView, id);
            if (tvFolderName == null) {
                break missingId;
            }

            id = R.id.tv_select_tag;
            TextView tvSelectTag = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectTag == null) {
                break missingId;
            }

            return new PsAlbumFolderItemBinding((RelativeLayout) rootView, firstImage, tvFolderName, tvSelectTag);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
