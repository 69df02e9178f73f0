/*
 * Binds the activity container layout, a RelativeLayout root holding a FrameLayout with id
 * fragment_container. The root itself also serves as supportContainer, so only one child lookup
 * can fail.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;

public final class PsActivityContainerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    /**
     * Same object as the root view, assigned from the cast root rather than found by id.
     */
    @NonNull
    public final RelativeLayout supportContainer;

    private PsActivityContainerBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout fragmentContainer, @NonNull RelativeLayout supportContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.supportContainer = supportContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PsActivityContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PsActivityContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; it is added to parent only when attachToParent is true, so a
        // non-null parent is required in that case.
        View root = inflater.inflate(R.layout.ps_activity_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PsActivityContainerBinding bind(@NonNull View rootView) {

        int id = R.id.fragment_container;
        // A missing fragment_container throws a NullPointerException carrying its resource name,
        // before the root is cast.
        FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
        if (fragmentContainer == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Casting fails with ClassCastException if the layout root is not a RelativeLayout; the
        // second cast below then cannot fail.
        RelativeLayout supportContainer = (RelativeLayout) rootView;

        return new PsActivityContainerBinding((RelativeLayout) rootView, fragmentContainer, supportContainer);
    }
}
