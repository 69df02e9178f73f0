/*
 * Binds ServerDescripActivity's description EditText and submit Button from the activity's decor
 * view, throwing if either id is missing or of another view type, and nulls both fields in unbind,
 * which may run only once.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class ServerDescripActivity_ViewBinding implements Unbinder {
    private ServerDescripActivity target;

    public ServerDescripActivity_ViewBinding(ServerDescripActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ServerDescripActivity_ViewBinding(ServerDescripActivity target, View source) {
        this.target = target;

        target.mDescEt = Utils.findRequiredViewAsType(source, R.id.descrip_et, "field 'mDescEt'", EditText.class);
        target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.submit_server_bt, "field 'mBtnSubmit'", Button.class);
    }

    @Override
    public void unbind() {
        ServerDescripActivity target = this.target;
        // A null target means unbind already ran, so a repeat call throws here instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDescEt = null;
        target.mBtnSubmit = null;
    }
}
