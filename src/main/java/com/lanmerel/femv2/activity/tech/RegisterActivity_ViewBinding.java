/*
 * Wires the registration screen's views into RegisterActivity's fields and clears them again. The
 * one-argument constructor passes the window's decor view to the two-argument one. That
 * constructor looks up each id inside the view, checks its class, and stores the result straight
 * into the activity's field. unbind later nulls those same fields. Because every lookup is
 * required, the activity's content must already be set before construction, and unbind can succeed
 * only once.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class RegisterActivity_ViewBinding implements Unbinder {
    /**
     * The activity being filled. It is set in the constructor and reset to null by unbind, which
     * is how a repeated unbind is detected.
     */
    private RegisterActivity target;

    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // getDecorView is the window's root, so every id below must sit inside the content already
        // set on this activity; calling this earlier makes the first required lookup fail.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each findRequiredViewAsType call finds the id under source and checks the view's class. If
     * the view is absent or of another type, it throws IllegalStateException naming the quoted
     * field, so one bad id stops the binding and leaves the later fields unassigned.
     */
    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        // Fields are written directly, so they must be visible to this class in the same package,
        // and each assignment replaces whatever the activity held before.
        target.phoneNumberEt = Utils.findRequiredViewAsType(source, R.id.phoneNumberEt, "field 'phoneNumberEt'", EditText.class);
        target.vCodeEt = Utils.findRequiredViewAsType(source, R.id.vCodeEt, "field 'vCodeEt'", EditText.class);
        target.pswEt = Utils.findRequiredViewAsType(source, R.id.pswEt, "field 'pswEt'", EditText.class);
        target.surePswEt = Utils.findRequiredViewAsType(source, R.id.surePswEt, "field 'surePswEt'", EditText.class);
        target.callNameEt = Utils.findRequiredViewAsType(source, R.id.callNameEt, "field 'callNameEt'", EditText.class);
        target.mailEt = Utils.findRequiredViewAsType(source, R.id.mailEt, "field 'mailEt'", EditText.class);
        target.companyEt = Utils.findRequiredViewAsType(source, R.id.companyEt, "field 'companyEt'", EditText.class);
        target.addressEt = Utils.findRequiredViewAsType(source, R.id.addressEt, "field 'addressEt'", EditText.class);
        target.devIMEI = Utils.findRequiredViewAsType(source, R.id.devIMEI, "field 'devIMEI'", EditText.class);
        target.registerBtn = Utils.findRequiredViewAsType(source, R.id.registerBtn, "field 'registerBtn'", Button.class);
        target.eyeImg = Utils.findRequiredViewAsType(source, R.id.eyeImg, "field 'eyeImg'", ImageView.class);
        target.eyeImg1 = Utils.findRequiredViewAsType(source, R.id.eyeImg1, "field 'eyeImg1'", ImageView.class);
        // Some fields read an id unlike their name: checkBox reads agreed_chb, and below
        // imeiLayout, connectDeviceLayout, acdpDevIdCodeSel and networkCodeSel read
        // deviceImeiCode, connectDevice, acdpDevIdCode and networkCode. Renaming a layout id means
        // editing the id argument, not the field.
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.agreed_chb, "field 'checkBox'", CheckBox.class);
        target.getvcodeTv = Utils.findRequiredViewAsType(source, R.id.getvcodeTv, "field 'getvcodeTv'", TextView.class);
        target.cDeviveTv = Utils.findRequiredViewAsType(source, R.id.cDeviveTv, "field 'cDeviveTv'", TextView.class);
        target.stepLayout = Utils.findRequiredViewAsType(source, R.id.stepLayout, "field 'stepLayout'", LinearLayout.class);
        target.imeiLayout = Utils.findRequiredViewAsType(source, R.id.deviceImeiCode, "field 'imeiLayout'", LinearLayout.class);
        target.connectDeviceLayout = Utils.findRequiredViewAsType(source, R.id.connectDevice, "field 'connectDeviceLayout'", LinearLayout.class);

        target.zoneNumberTv = Utils.findRequiredViewAsType(source, R.id.zoneNumberTv, "field 'zoneNumberTv'", TextView.class);
        // Both selectors are checked as RadioButton, so the views under acdpDevIdCode and
        // networkCode must be RadioButton or a subclass.
        target.acdpDevIdCodeSel = Utils.findRequiredViewAsType(source, R.id.acdpDevIdCode, "field 'acdpDevIdCodeSel'", RadioButton.class);

        target.networkCodeSel = Utils.findRequiredViewAsType(source, R.id.networkCode, "field 'networkCodeSel'", RadioButton.class);


        // Each tip id carries its input's name in the middle, for example tv_phone_input_tip for
        // tvPhoneInputTip.
        target.tvZoneNumberTvInputTip = Utils.findRequiredViewAsType(source, R.id.tv_zoneNumberTv_input_tip, "field 'tvZoneNumberTvInputTip'", TextView.class);
        target.tvPhoneInputTip = Utils.findRequiredViewAsType(source, R.id.tv_phone_input_tip, "field 'tvPhoneInputTip'", TextView.class);
        target.tvPasswordInputTip = Utils.findRequiredViewAsType(source, R.id.tv_password_input_tip, "field 'tvPasswordInputTip'", TextView.class);
        target.tvSurePswEtInputTip = Utils.findRequiredViewAsType(source, R.id.tv_surePswEt_input_tip, "field 'tvSurePswEtInputTip'", TextView.class);
        target.tvCallNameEtInputTip = Utils.findRequiredViewAsType(source, R.id.tv_callNameEt_input_tip, "field 'tvCallNameEtInputTip'", TextView.class);
        target.tvMailEtInputTip = Utils.findRequiredViewAsType(source, R.id.tv_mailEt_input_tip, "field 'tvMailEtInputTip'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is copied and then nulled before any field is cleared, so a second call throws
        // instead of repeating the work. Every field bound in the constructor is nulled below,
        // leaving the activity with no references to these views.
        RegisterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneNumberEt = null;
        target.vCodeEt = null;
        target.pswEt = null;
        target.surePswEt = null;
        target.callNameEt = null;
        target.mailEt = null;
        target.companyEt = null;
        target.addressEt = null;
        target.devIMEI = null;
        target.registerBtn = null;
        target.eyeImg = null;
        target.eyeImg1 = null;
        target.checkBox = null;
        target.getvcodeTv = null;
        target.cDeviveTv = null;
        target.stepLayout = null;
        target.imeiLayout = null;
        target.connectDeviceLayout = null;

        target.zoneNumberTv = null;
        target.acdpDevIdCodeSel = null;

        target.networkCodeSel = null;


        target.tvZoneNumberTvInputTip = null;
        target.tvPhoneInputTip = null;
        target.tvPasswordInputTip = null;
        target.tvSurePswEtInputTip = null;
        target.tvCallNameEtInputTip = null;
        target.tvMailEtInputTip = null;
    }
}
