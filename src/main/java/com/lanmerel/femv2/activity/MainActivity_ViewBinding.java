/*
 * Binds eighteen views of MainActivity and nulls each one on unbind. These are images and labels
 * for the tool, tech circle, message, learning and user info entries, layouts for all of these
 * except learning, two unread counters and two red-point markers. The one-argument constructor
 * searches the window's decor view, so it must run after the content view is set. unbind works
 * only once, and the activity must not read these fields afterwards.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root to search, and every id below must be found under it.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.tool_layout = Utils.findRequiredViewAsType(source, R.id.tool_layout, "field 'tool_layout'", LinearLayout.class);
    target.tool_img = Utils.findRequiredViewAsType(source, R.id.tool_img, "field 'tool_img'", ImageView.class);
    target.tool_tv = Utils.findRequiredViewAsType(source, R.id.tool_tv, "field 'tool_tv'", TextView.class);
    target.tech_circle_layout = Utils.findRequiredViewAsType(source, R.id.tech_circle_layout, "field 'tech_circle_layout'", LinearLayout.class);
    target.new_friend_unread_tv = Utils.findRequiredViewAsType(source, R.id.new_friend_unread_tv, "field 'new_friend_unread_tv'", TextView.class);
    target.tech_circle_img = Utils.findRequiredViewAsType(source, R.id.tech_circle_img, "field 'tech_circle_img'", ImageView.class);
    target.tech_circle_tv = Utils.findRequiredViewAsType(source, R.id.tech_circle_tv, "field 'tech_circle_tv'", TextView.class);
    target.message_layout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'message_layout'", LinearLayout.class);
    target.unread_tv = Utils.findRequiredViewAsType(source, R.id.unread_tv, "field 'unread_tv'", TextView.class);
    target.message_img = Utils.findRequiredViewAsType(source, R.id.message_img, "field 'message_img'", ImageView.class);
    target.message_tv = Utils.findRequiredViewAsType(source, R.id.message_tv, "field 'message_tv'", TextView.class);
    // The learning entry binds only its image and label; no layout for it is looked up here.
    target.learning_img = Utils.findRequiredViewAsType(source, R.id.learning_img, "field 'learning_img'", ImageView.class);
    target.learning_tv = Utils.findRequiredViewAsType(source, R.id.learning_tv, "field 'learning_tv'", TextView.class);
    target.user_info_layout = Utils.findRequiredViewAsType(source, R.id.user_info_layout, "field 'user_info_layout'", LinearLayout.class);
    target.user_info_img = Utils.findRequiredViewAsType(source, R.id.user_info_img, "field 'user_info_img'", ImageView.class);
    target.user_info_tv = Utils.findRequiredViewAsType(source, R.id.user_info_tv, "field 'user_info_tv'", TextView.class);
    // findRequiredView applies no type check, so the two red-point fields hold a plain View and
    // the layout may use any widget for them.
    target.user_info_red_point = Utils.findRequiredView(source, R.id.user_info_red_point, "field 'user_info_red_point'");
    target.learning_red_point = Utils.findRequiredView(source, R.id.learning_red_point, "field 'learning_red_point'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a second call hits the check above and throws.
    this.target = null;

    target.tool_layout = null;
    target.tool_img = null;
    target.tool_tv = null;
    target.tech_circle_layout = null;
    target.new_friend_unread_tv = null;
    target.tech_circle_img = null;
    target.tech_circle_tv = null;
    target.message_layout = null;
    target.unread_tv = null;
    target.message_img = null;
    target.message_tv = null;
    target.learning_img = null;
    target.learning_tv = null;
    target.user_info_layout = null;
    target.user_info_img = null;
    target.user_info_tv = null;
    target.user_info_red_point = null;
    // Every field set in the constructor is cleared here; a new binding needs a matching line so
    // the activity does not keep the view after unbind.
    target.learning_red_point = null;
  }
}
