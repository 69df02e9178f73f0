/*
 * Binds five views of SettingActivity (three text views and two layouts) from a root view and
 * nulls them on unbind, which throws if called twice.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.mServerTv = Utils.findRequiredViewAsType(source, R.id.server_tv, "field 'mServerTv'", TextView.class);
    target.langSettingView = Utils.findRequiredViewAsType(source, R.id.langTextView, "field 'langSettingView'", TextView.class);
    // ll_usb_wifi and clear_cache_ll are checked as LinearLayout, so swapping either for another
    // layout type in the layout file makes construction throw.
    target.ll_usb_wifi = Utils.findRequiredViewAsType(source, R.id.ll_usb_wifi, "field 'll_usb_wifi'", LinearLayout.class);
    // The field is spelled blutoothSetting while the id is tv_blutooth_setting; the error text
    // names the field, not the id.
    target.blutoothSetting = Utils.findRequiredViewAsType(source, R.id.tv_blutooth_setting, "field 'blutoothSetting'", TextView.class);
    target.clear_cache_ll = Utils.findRequiredViewAsType(source, R.id.clear_cache_ll, "field 'clear_cache_ll'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mServerTv = null;
    target.langSettingView = null;
    target.ll_usb_wifi = null;
    target.blutoothSetting = null;
    target.clear_cache_ll = null;
  }
}
