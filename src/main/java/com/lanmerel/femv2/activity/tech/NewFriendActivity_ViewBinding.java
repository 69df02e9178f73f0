/*
 * Binds the new-friend screen's back image, a SearchEditText filter box and the relation ListView
 * into NewFriendActivity fields. unbind nulls those three fields and clears the activity, after
 * which a second call throws.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.ui.SearchEditText;

public class NewFriendActivity_ViewBinding implements Unbinder {
  private NewFriendActivity target;

  public NewFriendActivity_ViewBinding(NewFriendActivity target) {
    // Uses the decor view as root, so these lookups only succeed once the activity's content
    // layout is set.
    this(target, target.getWindow().getDecorView());
  }

  public NewFriendActivity_ViewBinding(NewFriendActivity target, View source) {
    this.target = target;

    target.mBackImg = Utils.findRequiredViewAsType(source, R.id.setting_img, "field 'mBackImg'", ImageView.class);
    // mFilter must be the app's SearchEditText in the layout, not a plain EditText, or the type
    // check throws.
    target.mFilter = Utils.findRequiredViewAsType(source, R.id.filter_edit, "field 'mFilter'", SearchEditText.class);
    target.mRelationLv = Utils.findRequiredViewAsType(source, R.id.friend_relation, "field 'mRelationLv'", ListView.class);
  }

  @Override
  public void unbind() {
    NewFriendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackImg = null;
    target.mFilter = null;
    target.mRelationLv = null;
  }
}
