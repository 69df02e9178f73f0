/*
 * Fills UpdatePasswordActivity's two password fields from its window's view tree and clears them
 * on unbind.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

/**
 * Binds the old and new password fields, under the ids initView also finds them by.
 */
public class UpdatePasswordActivity_ViewBinding implements Unbinder {
    private UpdatePasswordActivity target;

    public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target, View source) {
        this.target = target;

        // Both lookups need an EditText under old_psw and new_psw. A missing or differently typed
        // view throws IllegalStateException naming the quoted field, so the constructor either
        // binds both fields or fails.
        target.oldPswEt = Utils.findRequiredViewAsType(source, R.id.old_psw, "field 'oldPswEt'", EditText.class);
        target.newPswEt = Utils.findRequiredViewAsType(source, R.id.new_psw, "field 'newPswEt'", EditText.class);
    }

    @Override
    public void unbind() {
        UpdatePasswordActivity target = this.target;
        // Guards against a repeated unbind: target is cleared just after, so only the first call
        // reaches the field resets.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.oldPswEt = null;
        target.newPswEt = null;
    }
}
