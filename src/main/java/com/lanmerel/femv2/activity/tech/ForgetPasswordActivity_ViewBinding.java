/*
 * Binds the password-reset screen's thirteen views into ForgetPasswordActivity fields: phone and
 * password inputs, code and zone text views, the submit button, two eye icons and four input-tip
 * labels. Each lookup in the constructor checks both that the id exists under the root and that
 * the view has the expected class, and throws with the field name in the message otherwise. unbind
 * reverses this by nulling every field it set and dropping the activity, after which a further
 * call throws.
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

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  private ForgetPasswordActivity target;

  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    // Defaults the root to the activity's decor view, which covers its whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target, View source) {
    this.target = target;

    target.phoneNumberEt = Utils.findRequiredViewAsType(source, R.id.phoneNumberEt, "field 'phoneNumberEt'", EditText.class);
    target.vCodeTv = Utils.findRequiredViewAsType(source, R.id.vCodeTv, "field 'vCodeTv'", TextView.class);
    target.devCodeTv = Utils.findRequiredViewAsType(source, R.id.devCodeTv, "field 'devCodeTv'", TextView.class);
    target.pswEt = Utils.findRequiredViewAsType(source, R.id.pswEt, "field 'pswEt'", EditText.class);
    target.registerBtn = Utils.findRequiredViewAsType(source, R.id.registerBtn, "field 'registerBtn'", Button.class);
    target.eyeImg = Utils.findRequiredViewAsType(source, R.id.eyeImg, "field 'eyeImg'", ImageView.class);
    target.eyeImg1 = Utils.findRequiredViewAsType(source, R.id.eyeImg1, "field 'eyeImg1'", ImageView.class);
    target.getCodeTv = Utils.findRequiredViewAsType(source, R.id.getCodeTv, "field 'getCodeTv'", TextView.class);
    // zoneTextView comes from the view with id zoneNumberTv, not from an id of its own name.
    target.zoneTextView = Utils.findRequiredViewAsType(source, R.id.zoneNumberTv, "field 'zoneTextView'", TextView.class);
    // The four tip labels from here on are plain TextViews, one each for the zone, phone, password
    // and surePswEt inputs.
    target.tvZoneNumberTvInputTip = Utils.findRequiredViewAsType(source, R.id.tv_zoneNumberTv_input_tip, "field 'tvZoneNumberTvInputTip'", TextView.class);
    target.tvPhoneInputTip = Utils.findRequiredViewAsType(source, R.id.tv_phone_input_tip, "field 'tvPhoneInputTip'", TextView.class);
    target.tvPasswordInputTip = Utils.findRequiredViewAsType(source, R.id.tv_password_input_tip, "field 'tvPasswordInputTip'", TextView.class);
    target.tvSurePswEtInputTip = Utils.findRequiredViewAsType(source, R.id.tv_surePswEt_input_tip, "field 'tvSurePswEtInputTip'", TextView.class);
  }

  @Override
  public void unbind() {
    ForgetPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes the null check above fail on any later unbind call.
    this.target = null;

    target.phoneNumberEt = null;
    target.vCodeTv = null;
    target.devCodeTv = null;
    target.pswEt = null;
    target.registerBtn = null;
    target.eyeImg = null;
    target.eyeImg1 = null;
    target.getCodeTv = null;
    target.zoneTextView = null;
    target.tvZoneNumberTvInputTip = null;
    target.tvPhoneInputTip = null;
    target.tvPasswordInputTip = null;
    target.tvSurePswEtInputTip = null;
  }
}
