/*
 * Binds ServiceMemberListActivity's filter field and member list from its decor view and clears
 * them in unbind. The filter is looked up as the app's SearchEditText, so the view under
 * filter_edit must be that class or a subclass, not a plain EditText.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.ui.SearchEditText;

public class ServiceMemberListActivity_ViewBinding implements Unbinder {
    private ServiceMemberListActivity target;

    public ServiceMemberListActivity_ViewBinding(ServiceMemberListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ServiceMemberListActivity_ViewBinding(ServiceMemberListActivity target, View source) {
        this.target = target;

        target.edit = Utils.findRequiredViewAsType(source, R.id.filter_edit, "field 'edit'", SearchEditText.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.member_list, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        ServiceMemberListActivity target = this.target;
        // unbind works only once: target is nulled before the fields, so a second call hits this
        // check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edit = null;
        target.mListView = null;
    }
}
