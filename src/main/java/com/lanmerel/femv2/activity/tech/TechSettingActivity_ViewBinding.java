/*
 * Binds TechSettingActivity's brand and service grids, the description and service-time texts with
 * their rows, and two container views, all found under the activity's decor view, and nulls every
 * one in unbind. Most lookups check the class of the view they find; the two container lookups do
 * not.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.ui.CustomeGridView;

public class TechSettingActivity_ViewBinding implements Unbinder {
    private TechSettingActivity target;

    public TechSettingActivity_ViewBinding(TechSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TechSettingActivity_ViewBinding(TechSettingActivity target, View source) {
        this.target = target;

        target.mBrandGv = Utils.findRequiredViewAsType(source, R.id.brandList_gv, "field 'mBrandGv'", GridView.class);
        // The view under serveList_gv must be the app's CustomeGridView, while a plain GridView is
        // enough under brandList_gv.
        target.mServerGv = Utils.findRequiredViewAsType(source, R.id.serveList_gv, "field 'mServerGv'", CustomeGridView.class);
        target.mDescTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'mDescTv'", TextView.class);
        target.mServerTimeTv = Utils.findRequiredViewAsType(source, R.id.server_time_tv, "field 'mServerTimeTv'", TextView.class);
        target.mServerTimeLL = Utils.findRequiredViewAsType(source, R.id.server_time_ll, "field 'mServerTimeLL'", LinearLayout.class);
        target.mDescLL = Utils.findRequiredViewAsType(source, R.id.descrip_ll, "field 'mDescLL'", LinearLayout.class);
        // findRequiredView still throws on a missing id but returns the view untyped, so these two
        // fields take whatever view class the layout puts under brandList_ll and serveList_ll.
        target.mBrandView = Utils.findRequiredView(source, R.id.brandList_ll, "field 'mBrandView'");
        target.mServerView = Utils.findRequiredView(source, R.id.serveList_ll, "field 'mServerView'");
    }

    @Override
    public void unbind() {
        TechSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBrandGv = null;
        target.mServerGv = null;
        target.mDescTv = null;
        target.mServerTimeTv = null;
        target.mServerTimeLL = null;
        target.mDescLL = null;
        target.mBrandView = null;
        target.mServerView = null;
    }
}
