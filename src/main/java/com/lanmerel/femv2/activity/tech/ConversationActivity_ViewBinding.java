/*
 * Fills the four view fields of ConversationActivity from a view tree and clears them again on
 * unbind.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class ConversationActivity_ViewBinding implements Unbinder {
  private ConversationActivity target;

  public ConversationActivity_ViewBinding(ConversationActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ConversationActivity_ViewBinding(ConversationActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the view is missing or of another type.
    target.mBackImg = Utils.findRequiredViewAsType(source, R.id.turn_back_img, "field 'mBackImg'", ImageView.class);
    target.mGroupImg = Utils.findRequiredViewAsType(source, R.id.group_info_img, "field 'mGroupImg'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
    target.group_event_tv = Utils.findRequiredViewAsType(source, R.id.group_event_tv, "field 'group_event_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    ConversationActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackImg = null;
    target.mGroupImg = null;
    target.mTitleTv = null;
    target.group_event_tv = null;
  }
}
