/*
 * Looks up thirteen views of ConnectBluetoothActivity (a device name label, Wi-Fi name and
 * password fields, an eye icon, a progress bar, several status text views and a start control) and
 * stores each in the activity; unbind nulls all of them. Construction must come after the layout
 * exists, because each lookup is required and throws when its id is missing. After unbind the
 * activity must not touch these fields.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class ConnectBluetoothActivity_ViewBinding implements Unbinder {
  private ConnectBluetoothActivity target;

  public ConnectBluetoothActivity_ViewBinding(ConnectBluetoothActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectBluetoothActivity_ViewBinding(ConnectBluetoothActivity target, View source) {
    this.target = target;

    target.mBluetoothNameTv = Utils.findRequiredViewAsType(source, R.id.smartconfig_device_name_field, "field 'mBluetoothNameTv'", TextView.class);
    target.mWifiNameEt = Utils.findRequiredViewAsType(source, R.id.smartconfig_network_name_field, "field 'mWifiNameEt'", EditText.class);
    target.mPwsEt = Utils.findRequiredViewAsType(source, R.id.smartconfig_network_pass_field, "field 'mPwsEt'", EditText.class);
    // mStartBtn is checked only as a TextView, so any TextView subclass in the layout, such as a
    // Button, is accepted.
    target.mStartBtn = Utils.findRequiredViewAsType(source, R.id.start_btn, "field 'mStartBtn'", TextView.class);
    target.entryType = Utils.findRequiredViewAsType(source, R.id.entryType, "field 'entryType'", TextView.class);
    target.mEyeImg = Utils.findRequiredViewAsType(source, R.id.smartconfig_network_pass_eye, "field 'mEyeImg'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.smartconfig_progressbar, "field 'progressBar'", ProgressBar.class);
    target.bluetoothSendCmdTv = Utils.findRequiredViewAsType(source, R.id.bluetoothSendCmdTv, "field 'bluetoothSendCmdTv'", TextView.class);
    target.bluetoothSendCmdedTv = Utils.findRequiredViewAsType(source, R.id.bluetoothSendCmdedTv, "field 'bluetoothSendCmdedTv'", TextView.class);
    target.bluetoothconnectTv = Utils.findRequiredViewAsType(source, R.id.bluetoothconnectTv, "field 'bluetoothconnectTv'", TextView.class);
    target.bluetoothconnectedTv = Utils.findRequiredViewAsType(source, R.id.bluetoothconnectedTv, "field 'bluetoothconnectedTv'", TextView.class);
    target.bluetoothconnectFailTv = Utils.findRequiredViewAsType(source, R.id.bluetoothconnectFailTv, "field 'bluetoothconnectFailTv'", TextView.class);
    target.jumpTv = Utils.findRequiredViewAsType(source, R.id.jumpTv, "field 'jumpTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectBluetoothActivity target = this.target;
    // A second unbind call reaches this throw because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBluetoothNameTv = null;
    target.mWifiNameEt = null;
    target.mPwsEt = null;
    target.mStartBtn = null;
    target.entryType = null;
    target.mEyeImg = null;
    target.progressBar = null;
    target.bluetoothSendCmdTv = null;
    target.bluetoothSendCmdedTv = null;
    target.bluetoothconnectTv = null;
    target.bluetoothconnectedTv = null;
    target.bluetoothconnectFailTv = null;
    // Every field set in the constructor is nulled here, so a new binding above needs a matching
    // line here or the activity keeps a reference to that view.
    target.jumpTv = null;
  }
}
