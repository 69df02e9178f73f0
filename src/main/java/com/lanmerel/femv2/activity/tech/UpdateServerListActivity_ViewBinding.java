/*
 * Binds UpdateServerListActivity's back image, submit button and service list from the decor view
 * and clears all three in unbind, which may run once.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class UpdateServerListActivity_ViewBinding implements Unbinder {
    private UpdateServerListActivity target;

    public UpdateServerListActivity_ViewBinding(UpdateServerListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UpdateServerListActivity_ViewBinding(UpdateServerListActivity target, View source) {
        this.target = target;

        // The image is read from setting_img, while TranslateActivity's similar field uses
        // setting_back. The submit button shares submit_server_bt with ServerDescripActivity,
        // which works because each lookup searches only its own activity's views.
        target.mBackImg = Utils.findRequiredViewAsType(source, R.id.setting_img, "field 'mBackImg'", ImageView.class);
        target.mSubmitBtn = Utils.findRequiredViewAsType(source, R.id.submit_server_bt, "field 'mSubmitBtn'", Button.class);
        target.mServerLV = Utils.findRequiredViewAsType(source, R.id.server_list, "field 'mServerLV'", ListView.class);
    }

    @Override
    public void unbind() {
        UpdateServerListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackImg = null;
        target.mSubmitBtn = null;
        target.mServerLV = null;
    }
}
