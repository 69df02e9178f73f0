/*
 * Binds the color picker layout, whose root is an IMGColorGroup holding an IMGColorRadio with id
 * cr_white. Inflation goes through bind, which looks up that child and throws with the missing
 * resource name if it is absent.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;
import com.lib.picture_selector.picture_editor.IMGColorGroup;
import com.lib.picture_selector.picture_editor.IMGColorRadio;

public final class PeColorLayoutBinding implements ViewBinding {
    @NonNull
    private final IMGColorGroup rootView;

    /**
     * Same object as the root; bind assigns the root view to both fields.
     */
    @NonNull
    public final IMGColorGroup cgColors;

    @NonNull
    public final IMGColorRadio crWhite;

    private PeColorLayoutBinding(@NonNull IMGColorGroup rootView, @NonNull IMGColorGroup cgColors, @NonNull IMGColorRadio crWhite) {
        this.rootView = rootView;
        this.cgColors = cgColors;
        this.crWhite = crWhite;
    }

    @Override
    @NonNull
    public IMGColorGroup getRoot() {
        return rootView;
    }

    @NonNull
    public static PeColorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PeColorLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; addView below attaches it only when asked, so parent must be
        // non-null in that case.
        View root = inflater.inflate(R.layout.pe_color_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PeColorLayoutBinding bind(@NonNull View rootView) {
        // The root is cast rather than looked up, so a root of another class throws
        // ClassCastException here.
        IMGColorGroup cgColors = (IMGColorGroup) rootView;

        int id = R.id.cr_white;
        IMGColorRadio crWhite = ViewBindings.findChildViewById(rootView, id);
        if (crWhite == null) {
            // getResourceName turns the numeric id into its resource name, so the exception
            // message says which view is missing.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new PeColorLayoutBinding((IMGColorGroup) rootView, cgColors, crWhite);
    }
}
