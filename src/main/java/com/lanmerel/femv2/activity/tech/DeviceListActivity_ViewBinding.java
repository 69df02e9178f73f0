/*
 * Binds six views of the device list screen into DeviceListActivity fields: four text views, the
 * device ListView and the app bar's right image. The constructor looks each one up under the given
 * root by id and type. unbind nulls the same six fields and releases the activity reference.
 */
package com.lanmerel.femv2.activity.tech;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class DeviceListActivity_ViewBinding implements Unbinder {
  private DeviceListActivity target;

  public DeviceListActivity_ViewBinding(DeviceListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceListActivity_ViewBinding(DeviceListActivity target, View source) {
    this.target = target;

    target.bindWithUserTv = Utils.findRequiredViewAsType(source, R.id.bindWithUserTv, "field 'bindWithUserTv'", TextView.class);
    target.cBindTv = Utils.findRequiredViewAsType(source, R.id.cBindTv, "field 'cBindTv'", TextView.class);
    // The field name and the id differ here: cBindDevVersionTv is filled from the view with id
    // cBindVersionTv.
    target.cBindDevVersionTv = Utils.findRequiredViewAsType(source, R.id.cBindVersionTv, "field 'cBindDevVersionTv'", TextView.class);
    target.deviceList = Utils.findRequiredViewAsType(source, R.id.deviceList, "field 'deviceList'", ListView.class);
    target.cBindNameTv = Utils.findRequiredViewAsType(source, R.id.cBindNameTv, "field 'cBindNameTv'", TextView.class);
    target.ivBarRight = Utils.findRequiredViewAsType(source, R.id.app_bar_right_iv, "field 'ivBarRight'", ImageView.class);
  }

  @Override
  public void unbind() {
    DeviceListActivity target = this.target;
    // A null target means unbind already ran, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bindWithUserTv = null;
    target.cBindTv = null;
    target.cBindDevVersionTv = null;
    target.deviceList = null;
    target.cBindNameTv = null;
    target.ivBarRight = null;
  }
}
