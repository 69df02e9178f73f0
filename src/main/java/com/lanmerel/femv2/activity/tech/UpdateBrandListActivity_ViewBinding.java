/*
 * Binds UpdateBrandListActivity's brand ListView and submit Button from the decor view, throwing
 * if either is absent or of another type, and clears both in unbind.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class UpdateBrandListActivity_ViewBinding implements Unbinder {
    private UpdateBrandListActivity target;

    public UpdateBrandListActivity_ViewBinding(UpdateBrandListActivity target) {
        // The decor view holds these ids only once the activity's content is set, so this
        // constructor must run after that.
        this(target, target.getWindow().getDecorView());
    }

    public UpdateBrandListActivity_ViewBinding(UpdateBrandListActivity target, View source) {
        this.target = target;

        target.mBrandLV = Utils.findRequiredViewAsType(source, R.id.brand_list, "field 'mBrandLV'", ListView.class);
        target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.submit_brand_bt, "field 'mBtnSubmit'", Button.class);
    }

    @Override
    public void unbind() {
        UpdateBrandListActivity target = this.target;
        // Because target is nulled right after this check, any second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBrandLV = null;
        target.mBtnSubmit = null;
    }
}
