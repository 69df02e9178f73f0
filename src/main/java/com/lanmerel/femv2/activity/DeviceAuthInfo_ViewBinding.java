/*
 * Binds the device name, device id and list views of DeviceAuthInfo from a root view and clears
 * them on unbind, which may be called only once.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class DeviceAuthInfo_ViewBinding implements Unbinder {
  private DeviceAuthInfo target;

  public DeviceAuthInfo_ViewBinding(DeviceAuthInfo target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Passing a view other than the decor view lets the same lookups search a smaller hierarchy; all
   * three ids must still exist under it.
   */
  public DeviceAuthInfo_ViewBinding(DeviceAuthInfo target, View source) {
    this.target = target;

    target.devName = Utils.findRequiredViewAsType(source, R.id.textViewDevName, "field 'devName'", TextView.class);
    target.devId = Utils.findRequiredViewAsType(source, R.id.textViewDevId, "field 'devId'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    DeviceAuthInfo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.devName = null;
    target.devId = null;
    target.listView = null;
  }
}
