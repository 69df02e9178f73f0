/*
 * Binds the editor's option bar: a LinearLayout root with twelve required children, among them
 * clip, text and undo buttons, a color group with a red radio, doodle and mosaic radio buttons in
 * a mode group, cancel and done controls, a sub LinearLayout and a ViewSwitcher. bind looks the
 * children up in a fixed order and throws on the first one missing, so a caller gets either a
 * fully populated binding or an exception.
 */
package com.lib.picture_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lib.picture_selector.R;
import com.lib.picture_selector.picture_editor.IMGColorGroup;
import com.lib.picture_selector.picture_editor.IMGColorRadio;

public final class PeEditOptLayoutBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns it typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnClip;

    @NonNull
    public final ImageButton btnText;

    @NonNull
    public final ImageButton btnUndo;

    /**
     * Looked up by id like the other children, unlike the color layout binding, where the group is
     * the root itself.
     */
    @NonNull
    public final IMGColorGroup cgColors;

    @NonNull
    public final IMGColorRadio crRed;

    @NonNull
    public final LinearLayout layoutOpSub;

    @NonNull
    public final RadioButton rbDoodle;

    @NonNull
    public final RadioButton rbMosaic;

    @NonNull
    public final RadioGroup rgModes;

    @NonNull
    public final ImageButton tvCancel;

    @NonNull
    public final TextView tvDone;

    @NonNull
    public final ViewSwitcher vsOpSub;

    private PeEditOptLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnClip, @NonNull ImageButton btnText, @NonNull ImageButton btnUndo, @NonNull IMGColorGroup cgColors, @NonNull IMGColorRadio crRed, @NonNull LinearLayout layoutOpSub, @NonNull RadioButton rbDoodle, @NonNull RadioButton rbMosaic, @NonNull RadioGroup rgModes, @NonNull ImageButton tvCancel, @NonNull TextView tvDone, @NonNull ViewSwitcher vsOpSub) {
        this.rootView = rootView;
        this.btnClip = btnClip;
        this.btnText = btnText;
        this.btnUndo = btnUndo;
        this.cgColors = cgColors;
        this.crRed = crRed;
        this.layoutOpSub = layoutOpSub;
        this.rbDoodle = rbDoodle;
        this.rbMosaic = rbMosaic;
        this.rgModes = rgModes;
        this.tvCancel = tvCancel;
        this.tvDone = tvDone;
        this.vsOpSub = vsOpSub;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PeEditOptLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PeEditOptLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching; attachment happens only through addView below,
        // which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.pe_edit_opt_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PeEditOptLayoutBinding bind(@NonNull View rootView) {
        // Holds whichever id is being looked up, so after a break it names the missing view for
        // the exception message.
        int id;
        // Each break exits this labeled block early and skips the return, landing on the throw.
        // Example: with btn_clip, btn_text and btn_undo present but cg_colors absent, id is
        // R.id.cg_colors when the fourth check breaks, and the three buttons already found are
        // discarded.
        missingId: {
            id = R.id.btn_clip;
            ImageButton btnClip = ViewBindings.findChildViewById(rootView, id);
            if (btnClip == null) {
                break missingId;
            }

            id = R.id.btn_text;
            ImageButton btnText = ViewBindings.findChildViewById(rootView, id);
            if (btnText == null) {
                break missingId;
            }

            id = R.id.btn_undo;
            ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
            if (btnUndo == null) {
                break missingId;
            }

            id = R.id.cg_colors;
            // findChildViewById infers its return type from the variable, so a child of another
            // class under this id throws ClassCastException here instead of returning null.
            IMGColorGroup cgColors = ViewBindings.findChildViewById(rootView, id);
            if (cgColors == null) {
                break missingId;
            }

            id = R.id.cr_red;
            IMGColorRadio crRed = ViewBindings.findChildViewById(rootView, id);
            if (crRed == null) {
                break missingId;
            }

            id = R.id.layout_op_sub;
            LinearLayout layoutOpSub = ViewBindings.findChildViewById(rootView, id);
            if (layoutOpSub == null) {
                break missingId;
            }

            id = R.id.rb_doodle;
            RadioButton rbDoodle = ViewBindings.findChildViewById(rootView, id);
            if (rbDoodle == null) {
                break missingId;
            }

            id = R.id.rb_mosaic;
            RadioButton rbMosaic = ViewBindings.findChildViewById(rootView, id);
            if (rbMosaic == null) {
                break missingId;
            }

            id = R.id.rg_modes;
            RadioGroup rgModes = ViewBindings.findChildViewById(rootView, id);
            if (rgModes == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            ImageButton tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tv_done;
            TextView tvDone = ViewBindings.findChildViewById(rootView, id);
            if (tvDone == null) {
                break missingId;
            }

            id = R.id.vs_op_sub;
            ViewSwitcher vsOpSub = ViewBindings.findChildViewById(rootView, id);
            if (vsOpSub == null) {
                break missingId;
            }

            // Reached only after all twelve lookups returned non-null; the LinearLayout cast of
            // the root is the last check.
            return new PeEditOptLayoutBinding((LinearLayout) rootView, btnClip, btnText, btnUndo, cgColors, crRed, layoutOpSub, rbDoodle, rbMosaic, rgModes, tvCancel, tvDone, vsOpSub);
        }
        // Reports just one missing id per call; once that view is present, the next missing one,
        // if any, is reported instead.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
