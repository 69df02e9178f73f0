/*
 * Wraps the inflated custom selector layout, whose root is a ConstraintLayout, and exposes only
 * that root. Both inflate overloads funnel into bind, which checks the root for null and casts it.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lib.picture_selector.R;

public final class ActivityCustomPictureSelectorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ActivityCustomPictureSelectorBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCustomPictureSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCustomPictureSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets parent supply layout params only; attaching is
        // done separately, so bind always receives the layout's own root.
        View root = inflater.inflate(R.layout.activity_custom_picture_selector, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCustomPictureSelectorBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ActivityCustomPictureSelectorBinding((ConstraintLayout) rootView);
    }
}
