/*
 * Connects the activity's annotated fields to views in its layout and detaches them again. The
 * constructor looks up each id in the source view, casts it to the field's type and assigns it,
 * and unbind sets every one of those fields back to null. The one-argument constructor searches
 * the window's decor view, so the content view must already be set.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class ForgetPassworkActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which marks the bindings as cleared.
   */
  private ForgetPassworkActivity target;

  public ForgetPassworkActivity_ViewBinding(ForgetPassworkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgetPassworkActivity_ViewBinding(ForgetPassworkActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field if the id is missing or
    // the view has another type, so a layout change that drops or retypes one of these views
    // breaks binding.
    target.phoneNumberEt = Utils.findRequiredViewAsType(source, R.id.phoneNumberEt, "field 'phoneNumberEt'", EditText.class);
    target.vCodeTv = Utils.findRequiredViewAsType(source, R.id.vCodeTv, "field 'vCodeTv'", TextView.class);
    target.devCodeTv = Utils.findRequiredViewAsType(source, R.id.devCodeTv, "field 'devCodeTv'", TextView.class);
    target.captchaEt = Utils.findRequiredViewAsType(source, R.id.captchaEt, "field 'captchaEt'", EditText.class);
    target.pswEt = Utils.findRequiredViewAsType(source, R.id.pswEt, "field 'pswEt'", EditText.class);
    target.surePswEt = Utils.findRequiredViewAsType(source, R.id.surePswEt, "field 'surePswEt'", EditText.class);
    target.registerBtn = Utils.findRequiredViewAsType(source, R.id.registerBtn, "field 'registerBtn'", Button.class);
    target.eyeImg = Utils.findRequiredViewAsType(source, R.id.eyeImg, "field 'eyeImg'", ImageView.class);
    target.eyeImg1 = Utils.findRequiredViewAsType(source, R.id.eyeImg1, "field 'eyeImg1'", ImageView.class);
    target.vCodeRb = Utils.findRequiredViewAsType(source, R.id.vCodeRb, "field 'vCodeRb'", RadioButton.class);
    target.devCodeRb = Utils.findRequiredViewAsType(source, R.id.devCodeRb, "field 'devCodeRb'", RadioButton.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.getCodeTv = Utils.findRequiredViewAsType(source, R.id.getCodeTv, "field 'getCodeTv'", TextView.class);
    target.zoneTextView = Utils.findRequiredViewAsType(source, R.id.zoneNumberTv, "field 'zoneTextView'", TextView.class);
    target.ll_get_code = Utils.findRequiredViewAsType(source, R.id.ll_get_code, "field 'll_get_code'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ForgetPassworkActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields in the activity throws NullPointerException.
    target.phoneNumberEt = null;
    target.vCodeTv = null;
    target.devCodeTv = null;
    target.captchaEt = null;
    target.pswEt = null;
    target.surePswEt = null;
    target.registerBtn = null;
    target.eyeImg = null;
    target.eyeImg1 = null;
    target.vCodeRb = null;
    target.devCodeRb = null;
    target.deviceName = null;
    target.getCodeTv = null;
    target.zoneTextView = null;
    target.ll_get_code = null;
  }
}
