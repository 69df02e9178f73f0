/*
 * Binds the clip toolbar layout with a ConstraintLayout root and four required children: two
 * TextViews and two ImageButtons. bind finds them in a fixed order inside a labeled block and
 * returns the binding only when all are present.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;

public final class PeEditClipLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView ibClipCancel;

    @NonNull
    public final TextView ibClipDone;

    @NonNull
    public final ImageButton ibClipRotate;

    @NonNull
    public final ImageButton tvClipReset;

    private PeEditClipLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView ibClipCancel, @NonNull TextView ibClipDone, @NonNull ImageButton ibClipRotate, @NonNull ImageButton tvClipReset) {
        this.rootView = rootView;
        this.ibClipCancel = ibClipCancel;
        this.ibClipDone = ibClipDone;
        this.ibClipRotate = ibClipRotate;
        this.tvClipReset = tvClipReset;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PeEditClipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PeEditClipLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added afterwards only when attachToParent is true; parent must
        // then be non-null.
        View root = inflater.inflate(R.layout.pe_edit_clip_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PeEditClipLayoutBinding bind(@NonNull View rootView) {
        // id is declared outside the block so the throw below can still read the last id tried.
        int id;
        // Any break leaves this block with id set to the view that was not found; leaving early
        // skips the return and reaches the throw. Example: if ib_clip_done is missing, the cancel
        // lookup succeeded, id was set to R.id.ib_clip_done, and the message names that resource.
        missingId: {
            id = R.id.ib_clip_cancel;
            TextView ibClipCancel = ViewBindings.findChildViewById(rootView, id);
            if (ibClipCancel == null) {
                break missingId;
            }

            id = R.id.ib_clip_done;
            TextView ibClipDone = ViewBindings.findChildViewById(rootView, id);
            if (ibClipDone == null) {
                break missingId;
            }

            id = R.id.ib_clip_rotate;
            ImageButton ibClipRotate = ViewBindings.findChildViewById(rootView, id);
            if (ibClipRotate == null) {
                break missingId;
            }

            id = R.id.tv_clip_reset;
            ImageButton tvClipReset = ViewBindings.findChildViewById(rootView, id);
            if (tvClipReset == null) {
                break missingId;
            }

            return new PeEditClipLayoutBinding((ConstraintLayout) rootView, ibClipCancel, ibClipDone, ibClipRotate, tvClipReset);
        }
        // Only the first missing view is reported, even when later ones are also absent, since
        // lookups stop at the first break.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
