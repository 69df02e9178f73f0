/*
 * Binds eleven views of the login screen into LoginActivity fields, including the phone
 * AutoCompleteTextView, the password input, zone and code text views, and the password-or-code
 * text view. The constructor finds each view by id under the root, type-checks it and assigns it.
 * unbind nulls all eleven fields and drops the activity reference, and throws if called again.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.registerTv = Utils.findRequiredViewAsType(source, R.id.registerTv, "field 'registerTv'", TextView.class);
    target.zoneTextView = Utils.findRequiredViewAsType(source, R.id.zoneTextView, "field 'zoneTextView'", TextView.class);
    // phoneNumberEt is an AutoCompleteTextView, so the view with this id in the layout must be one
    // too for the type check to pass.
    target.phoneNumberEt = Utils.findRequiredViewAsType(source, R.id.phoneNumberEt, "field 'phoneNumberEt'", AutoCompleteTextView.class);
    target.pswEt = Utils.findRequiredViewAsType(source, R.id.pswEt, "field 'pswEt'", EditText.class);
    target.pswTv = Utils.findRequiredViewAsType(source, R.id.pswTv, "field 'pswTv'", TextView.class);
    target.vCodeTv = Utils.findRequiredViewAsType(source, R.id.vCodeTv, "field 'vCodeTv'", TextView.class);
    // ll_code_select uses findRequiredView with no class, so the field holds a plain View and any
    // view type in the layout is accepted.
    target.ll_code_select = Utils.findRequiredView(source, R.id.ll_code_select, "field 'll_code_select'");
    target.forgetPswTv = Utils.findRequiredViewAsType(source, R.id.forgetPswTv, "field 'forgetPswTv'", TextView.class);
    // Despite the name, a TextView is enough here: the "get code" view initView also finds.
    target.getvcodeBtn = Utils.findRequiredViewAsType(source, R.id.tv_get_verification_code, "field 'getvcodeBtn'", TextView.class);
    target.eyeImg = Utils.findRequiredViewAsType(source, R.id.eyeImg, "field 'eyeImg'", ImageView.class);
    target.passwordOrCode = Utils.findRequiredViewAsType(source, R.id.tv_password_or_code, "field 'passwordOrCode'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a repeated unbind stops at the check rather than
    // touching the activity again.
    this.target = null;

    target.registerTv = null;
    target.zoneTextView = null;
    target.phoneNumberEt = null;
    target.pswEt = null;
    target.pswTv = null;
    target.vCodeTv = null;
    target.ll_code_select = null;
    target.forgetPswTv = null;
    target.getvcodeBtn = null;
    target.eyeImg = null;
    target.passwordOrCode = null;
  }
}
