/*
 * Binds TranslateActivity's back image, search field, list and function button from the decor view
 * and nulls them in unbind. The filter field uses the same filter_edit id as
 * ServiceMemberListActivity, but each binding searches only its own activity's view tree, so the
 * shared id does not clash.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.ui.SearchEditText;

public class TranslateActivity_ViewBinding implements Unbinder {
    private TranslateActivity target;

    public TranslateActivity_ViewBinding(TranslateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TranslateActivity_ViewBinding(TranslateActivity target, View source) {
        this.target = target;

        // settingImg is read from the setting_back id and must be an ImageView there; because the
        // field name and id differ, a layout rename changes only this id argument.
        target.settingImg = Utils.findRequiredViewAsType(source, R.id.setting_back, "field 'settingImg'", ImageView.class);
        target.filterEt = Utils.findRequiredViewAsType(source, R.id.filter_edit, "field 'filterEt'", SearchEditText.class);
        target.mFriendList = Utils.findRequiredViewAsType(source, R.id.friend_list, "field 'mFriendList'", ListView.class);
        target.functionBtn = Utils.findRequiredViewAsType(source, R.id.functionBtn, "field 'functionBtn'", Button.class);
    }

    @Override
    public void unbind() {
        TranslateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.settingImg = null;
        target.filterEt = null;
        target.mFriendList = null;
        target.functionBtn = null;
    }
}
