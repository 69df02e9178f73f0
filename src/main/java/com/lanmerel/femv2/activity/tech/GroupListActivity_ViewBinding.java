/*
 * Binds the group list screen's back image and add-group image into GroupListActivity fields, and
 * nulls them on unbind, which works once per binding.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

/**
 * 群列表界面
 */
public class GroupListActivity_ViewBinding implements Unbinder {
  private GroupListActivity target;

  public GroupListActivity_ViewBinding(GroupListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GroupListActivity_ViewBinding(GroupListActivity target, View source) {
    this.target = target;

    // The back image uses the setting_img id, the same id the back images of the group-creation
    // and new-friend screens use.
    target.mBackImg = Utils.findRequiredViewAsType(source, R.id.setting_img, "field 'mBackImg'", ImageView.class);
    target.mAddGroupImg = Utils.findRequiredViewAsType(source, R.id.add_group_img, "field 'mAddGroupImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    GroupListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackImg = null;
    target.mAddGroupImg = null;
  }
}
