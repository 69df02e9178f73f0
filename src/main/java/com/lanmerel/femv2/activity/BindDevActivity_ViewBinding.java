/*
 * Looks up four views of BindDevActivity by resource id and stores them straight into that
 * activity's fields, then clears them again on unbind. A binding is made once with a target and a
 * root view, and unbind may run only once; after it the activity's view fields are null.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class BindDevActivity_ViewBinding implements Unbinder {
  private BindDevActivity target;

  public BindDevActivity_ViewBinding(BindDevActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set or the
    // required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public BindDevActivity_ViewBinding(BindDevActivity target, View source) {
    this.target = target;

    target.mDevNameTv = Utils.findRequiredViewAsType(source, R.id.dev_name_tv, "field 'mDevNameTv'", TextView.class);
    target.mDevsLv = Utils.findRequiredViewAsType(source, R.id.dev_lv, "field 'mDevsLv'", ListView.class);
    target.mRefreshImg = Utils.findRequiredViewAsType(source, R.id.loadingImageView, "field 'mRefreshImg'", ImageView.class);
    target.jumpTv = Utils.findRequiredViewAsType(source, R.id.jumpTv, "field 'jumpTv'", TextView.class);
  }

  @Override
  public void unbind() {
    BindDevActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDevNameTv = null;
    target.mDevsLv = null;
    target.mRefreshImg = null;
    target.jumpTv = null;
  }
}
