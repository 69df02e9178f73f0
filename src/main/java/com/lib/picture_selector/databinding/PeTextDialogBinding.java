/*
 * Binds the text input dialog layout: a LinearLayout root holding an EditText and two TextViews.
 * bind finds the three children in order and either returns a complete binding or throws a
 * NullPointerException naming the first missing id.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;

public final class PeTextDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText etText;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvDone;

    private PeTextDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText etText, @NonNull TextView tvCancel, @NonNull TextView tvDone) {
        this.rootView = rootView;
        this.etText = etText;
        this.tvCancel = tvCancel;
        this.tvDone = tvDone;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PeTextDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PeTextDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; only when attachToParent is true is it added to parent, which must
        // then be non-null.
        View root = inflater.inflate(R.layout.pe_text_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PeTextDialogBinding bind(@NonNull View rootView) {
        // Declared before the labeled block so its value, the id last tried, survives a break and
        // reaches the exception message.
        int id;
        // A break here skips the return. Example: if tv_cancel is missing, etText was found, id is
        // R.id.tv_cancel, and the exception carries its resource name.
        missingId: {
            id = R.id.et_text;
            EditText etText = ViewBindings.findChildViewById(rootView, id);
            if (etText == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tv_done;
            TextView tvDone = ViewBindings.findChildViewById(rootView, id);
            if (tvDone == null) {
                break missingId;
            }

            // The root is cast only after all three children are found.
            return new PeTextDialogBinding((LinearLayout) rootView, etText, tvCancel, tvDone);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
