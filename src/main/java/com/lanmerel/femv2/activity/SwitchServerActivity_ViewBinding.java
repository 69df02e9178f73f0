/*
 * Binds the title, tvAliyun and developerTV text views of SwitchServerActivity and clears them on
 * unbind; all three ids are required in the layout.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class SwitchServerActivity_ViewBinding implements Unbinder {
  private SwitchServerActivity target;

  public SwitchServerActivity_ViewBinding(SwitchServerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SwitchServerActivity_ViewBinding(SwitchServerActivity target, View source) {
    this.target = target;

    // activity_title is also bound by the USB Wi-Fi screen, but lookups are scoped to source, so
    // each screen gets its own view.
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.tvAliyun = Utils.findRequiredViewAsType(source, R.id.aliyunTv, "field 'tvAliyun'", TextView.class);
    target.developerTV = Utils.findRequiredViewAsType(source, R.id.developerTV, "field 'developerTV'", TextView.class);
  }

  @Override
  public void unbind() {
    SwitchServerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null first so that a repeated call throws.
    this.target = null;

    target.title = null;
    target.tvAliyun = null;
    target.developerTV = null;
  }
}
