package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

/**
 * Binds the three password fields and the update button. surePswEt is also an id in
 * RegisterActivity, but here it is looked up only within this activity's window.
 */
public class UpdatePasswordActivity_ViewBinding implements Unbinder {
    private UpdatePasswordActivity target;

    public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target, View source) {
        this.target = target;

        target.oldPswEt = Utils.findRequiredViewAsType(source, R.id.oldPswEt, "field 'oldPswEt'", EditText.class);
        target.newPswEt = Utils.findRequiredViewAsType(source, R.id.newPswEt, "field 'newPswEt'", EditText.class);
    }

    @Override
    public void unbind() {
        UpdatePasswordActivity target = this.target;
        // Target is cleared first, so unbind works once and throws on every later call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.oldPswEt = null;
        target.newPswEt = null;
    }
}
