/*
 * Binds the same three ids as the device-auth info screen (a name, an id and a list view) into
 * DeviceAuthorizeMigrationActivity, and nulls them on unbind. Each binding searches only its own
 * source view, so the shared ids do not clash between the two screens.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class DeviceAuthorizeMigrationActivity_ViewBinding implements Unbinder {
  private DeviceAuthorizeMigrationActivity target;

  public DeviceAuthorizeMigrationActivity_ViewBinding(DeviceAuthorizeMigrationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceAuthorizeMigrationActivity_ViewBinding(DeviceAuthorizeMigrationActivity target,
      View source) {
    this.target = target;

    target.devName = Utils.findRequiredViewAsType(source, R.id.textViewDevName, "field 'devName'", TextView.class);
    target.devId = Utils.findRequiredViewAsType(source, R.id.textViewDevId, "field 'devId'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    DeviceAuthorizeMigrationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Marks the binding spent before clearing, so repeat calls fail fast.
    this.target = null;

    target.devName = null;
    target.devId = null;
    target.listView = null;
  }
}
