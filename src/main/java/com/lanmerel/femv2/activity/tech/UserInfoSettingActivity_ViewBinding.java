/*
 * Binds UserInfoSettingActivity's profile rows and their value texts, the round icon image, the
 * phone number text and the delete control from the decor view, then clears them in unbind. Rows
 * are looked up as RelativeLayout and values as TextView, pairing ids such as nick_name_rl with
 * nick_name_tv. Construction needs the content view already set. Any missing id or wrong view
 * class throws partway and leaves the later fields unassigned.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.ui.CircleImageView;

public class UserInfoSettingActivity_ViewBinding implements Unbinder {
    private UserInfoSettingActivity target;

    public UserInfoSettingActivity_ViewBinding(UserInfoSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UserInfoSettingActivity_ViewBinding(UserInfoSettingActivity target, View source) {
        this.target = target;

        target.mIconRL = Utils.findRequiredViewAsType(source, R.id.icon_rl, "field 'mIconRL'", RelativeLayout.class);
        // icon_img must hold the app's CircleImageView, not just any ImageView.
        target.mIconImg = Utils.findRequiredViewAsType(source, R.id.icon_img, "field 'mIconImg'", CircleImageView.class);
        target.mNickRL = Utils.findRequiredViewAsType(source, R.id.nick_name_rl, "field 'mNickRL'", RelativeLayout.class);
        target.mNickTV = Utils.findRequiredViewAsType(source, R.id.nick_name_tv, "field 'mNickTV'", TextView.class);
        target.mSexTV = Utils.findRequiredViewAsType(source, R.id.sex_tv, "field 'mSexTV'", TextView.class);
        target.mSexRL = Utils.findRequiredViewAsType(source, R.id.sex_rl, "field 'mSexRL'", RelativeLayout.class);
        target.mailBoxRL = Utils.findRequiredViewAsType(source, R.id.mail_rl, "field 'mailBoxRL'", RelativeLayout.class);
        target.mailTv = Utils.findRequiredViewAsType(source, R.id.mail_tv, "field 'mailTv'", TextView.class);
        target.companyRL = Utils.findRequiredViewAsType(source, R.id.company_rl, "field 'companyRL'", RelativeLayout.class);
        target.companyTv = Utils.findRequiredViewAsType(source, R.id.company_tv, "field 'companyTv'", TextView.class);
        target.realNameRL = Utils.findRequiredViewAsType(source, R.id.realName_rl, "field 'realNameRL'", RelativeLayout.class);
        target.realNameTv = Utils.findRequiredViewAsType(source, R.id.realName_tv, "field 'realNameTv'", TextView.class);
        target.addressRL = Utils.findRequiredViewAsType(source, R.id.address_rl, "field 'addressRL'", RelativeLayout.class);

        // zone_rl and zone_tv keep snake_case field names that match their ids, and they are set
        // and cleared like the other rows.
        target.zone_rl = Utils.findRequiredViewAsType(source, R.id.zone_rl, "field 'zone_rl'", RelativeLayout.class);
        target.addressTv = Utils.findRequiredViewAsType(source, R.id.address_tv, "field 'addressTv'", TextView.class);
        target.mNumberTV = Utils.findRequiredViewAsType(source, R.id.phone_number_tv, "field 'mNumberTV'", TextView.class);
        target.mTechSettingRl = Utils.findRequiredViewAsType(source, R.id.tech_setting_rl, "field 'mTechSettingRl'", RelativeLayout.class);
        target.zone_tv = Utils.findRequiredViewAsType(source, R.id.zone_tv, "field 'zone_tv'", TextView.class);

        // mDelBtn is checked only as a TextView, so a Button under delete_bt also passes, since
        // Button extends TextView.
        target.mDelBtn = Utils.findRequiredViewAsType(source, R.id.delete_bt, "field 'mDelBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is copied and nulled before the fields, so a second unbind throws instead of
        // clearing an already released activity. Each field set in the constructor is reset here,
        // which drops the activity's references to these views.
        UserInfoSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIconRL = null;
        target.mIconImg = null;
        target.mNickRL = null;
        target.mNickTV = null;
        target.mSexTV = null;
        target.mSexRL = null;
        target.mailBoxRL = null;
        target.mailTv = null;
        target.companyRL = null;
        target.companyTv = null;
        target.realNameRL = null;
        target.realNameTv = null;
        target.addressRL = null;

        target.zone_rl = null;
        target.addressTv = null;
        target.mNumberTV = null;
        target.mTechSettingRl = null;
        target.zone_tv = null;

        target.mDelBtn = null;
    }
}
