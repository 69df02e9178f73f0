/*
 * Binds the edit screen layout: a FrameLayout root holding an IMGView canvas and a ViewSwitcher.
 * bind looks up both children in order and throws a NullPointerException naming the first one it
 * cannot find; otherwise it casts the root and builds the binding.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;
import com.lib.picture_selector.picture_editor.IMGView;

public final class PeEditActivityBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final IMGView pcCanvas;

    @NonNull
    public final ViewSwitcher vsOp;

    private PeEditActivityBinding(@NonNull FrameLayout rootView, @NonNull IMGView pcCanvas, @NonNull ViewSwitcher vsOp) {
        this.rootView = rootView;
        this.pcCanvas = pcCanvas;
        this.vsOp = vsOp;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PeEditActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PeEditActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached, then added to parent only when attachToParent
        // is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.pe_edit_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PeEditActivityBinding bind(@NonNull View rootView) {

        // findChildViewById is generic, so a view of another class under this id throws
        // ClassCastException at the assignment.
        int id = R.id.pc_canvas;
        IMGView pcCanvas = ViewBindings.findChildViewById(rootView, id);
        if (pcCanvas == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.vs_op;
        ViewSwitcher vsOp = ViewBindings.findChildViewById(rootView, id);
        if (vsOp == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The FrameLayout cast of the root is checked only here, after both children were found.
        return new PeEditActivityBinding((FrameLayout) rootView, pcCanvas, vsOp);
    }
}
