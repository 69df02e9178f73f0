/*
 * Binds twelve views of the friend profile screen into FriendInfoActivity fields: header text
 * views, a CircleImageView avatar, two grid views, stats and description texts, a send button and
 * a remote switch. The constructor resolves each id under the root and casts the view to the
 * field's type. unbind nulls the same twelve fields and releases the activity, so each binding can
 * be unbound once.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.ui.CircleImageView;
import com.lanmerel.femv2.ui.CustomeGridView;

public class FriendInfoActivity_ViewBinding implements Unbinder {
  private FriendInfoActivity target;

  public FriendInfoActivity_ViewBinding(FriendInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FriendInfoActivity_ViewBinding(FriendInfoActivity target, View source) {
    this.target = target;

    // The type check applies to the layout view, so turn_back_img has to be a TextView for this
    // lookup to succeed.
    target.mBackTv = Utils.findRequiredViewAsType(source, R.id.turn_back_img, "field 'mBackTv'", TextView.class);
    target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.more_tv, "field 'mMoreTv'", TextView.class);
    target.mIconImg = Utils.findRequiredViewAsType(source, R.id.cover_user_photo, "field 'mIconImg'", CircleImageView.class);
    target.mNickTv = Utils.findRequiredViewAsType(source, R.id.nick_name_tv, "field 'mNickTv'", TextView.class);
    target.mBrandGv = Utils.findRequiredViewAsType(source, R.id.brandList_gv, "field 'mBrandGv'", GridView.class);
    // The service grid uses the app's CustomeGridView, while the brand grid above is a plain
    // GridView; each field must match the class used in the layout.
    target.mServerGv = Utils.findRequiredViewAsType(source, R.id.serveList_gv, "field 'mServerGv'", CustomeGridView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'mDescTv'", TextView.class);
    target.mServerTimeTv = Utils.findRequiredViewAsType(source, R.id.server_time_tv, "field 'mServerTimeTv'", TextView.class);
    target.mPopularityTv = Utils.findRequiredViewAsType(source, R.id.popularity, "field 'mPopularityTv'", TextView.class);
    target.mResolvedTv = Utils.findRequiredViewAsType(source, R.id.resolvedCount, "field 'mResolvedTv'", TextView.class);
    target.mSendBtn = Utils.findRequiredViewAsType(source, R.id.send_msg, "field 'mSendBtn'", Button.class);
    target.mRemoteSwt = Utils.findRequiredViewAsType(source, R.id.remote_switch, "field 'mRemoteSwt'", Switch.class);
  }

  @Override
  public void unbind() {
    FriendInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null, a second unbind fails at the check above.
    this.target = null;

    target.mBackTv = null;
    target.mMoreTv = null;
    target.mIconImg = null;
    target.mNickTv = null;
    target.mBrandGv = null;
    target.mServerGv = null;
    target.mDescTv = null;
    target.mServerTimeTv = null;
    target.mPopularityTv = null;
    target.mResolvedTv = null;
    target.mSendBtn = null;
    target.mRemoteSwt = null;
  }
}
