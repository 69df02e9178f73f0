/*
 * Binds the group-creation screen's six views into its activity fields and clears them again. The
 * constructor finds each view by id under the root view, casts it to the field's type and assigns
 * it. unbind sets the same fields to null and drops the held activity, so it may be called only
 * once.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

/**
 * 创建群成员界面
 */
public class CreateGroupMemberActivity_ViewBinding implements Unbinder {
  private CreateGroupMemberActivity target;

  public CreateGroupMemberActivity_ViewBinding(CreateGroupMemberActivity target) {
    // The window's decor view is the root, so the layout must already be set or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public CreateGroupMemberActivity_ViewBinding(CreateGroupMemberActivity target, View source) {
    this.target = target;

    target.mBackImg = Utils.findRequiredViewAsType(source, R.id.setting_img, "field 'mBackImg'", ImageView.class);
    target.mSubminTv = Utils.findRequiredViewAsType(source, R.id.sumbit, "field 'mSubminTv'", TextView.class);
    target.mNameEt = Utils.findRequiredViewAsType(source, R.id.group_name_et, "field 'mNameEt'", EditText.class);
    target.mSelectBtn = Utils.findRequiredViewAsType(source, R.id.icon_select_bt, "field 'mSelectBtn'", Button.class);
    target.mIconImg = Utils.findRequiredViewAsType(source, R.id.icon_img, "field 'mIconImg'", ImageView.class);
    target.mFriendLv = Utils.findRequiredViewAsType(source, R.id.friend_list, "field 'mFriendLv'", ListView.class);
  }

  @Override
  public void unbind() {
    CreateGroupMemberActivity target = this.target;
    // A second unbind throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackImg = null;
    target.mSubminTv = null;
    target.mNameEt = null;
    target.mSelectBtn = null;
    target.mIconImg = null;
    target.mFriendLv = null;
  }
}
