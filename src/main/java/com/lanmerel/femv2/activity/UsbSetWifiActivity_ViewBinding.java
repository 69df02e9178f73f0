/*
 * Binds twelve views of UsbSetWifiActivity and nulls each of them on unbind; a second unbind
 * throws. These are labels for the current USB name and the configured Wi-Fi name, password and
 * encryption type, an eye icon for that password, editable network name and password fields with
 * their own eye icon, an entry type label, a start control, a title and a progress bar.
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

public class UsbSetWifiActivity_ViewBinding implements Unbinder {
  private UsbSetWifiActivity target;

  public UsbSetWifiActivity_ViewBinding(UsbSetWifiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UsbSetWifiActivity_ViewBinding(UsbSetWifiActivity target, View source) {
    this.target = target;

    target.currentUsbName = Utils.findRequiredViewAsType(source, R.id.current_usb_name_field, "field 'currentUsbName'", TextView.class);
    target.configuredWifiName = Utils.findRequiredViewAsType(source, R.id.configured_wifi_name, "field 'configuredWifiName'", TextView.class);
    // The configured password is bound as a TextView, while the network name and password fields
    // below are bound as EditText.
    target.configuredWifiPassword = Utils.findRequiredViewAsType(source, R.id.configured_wifi_password_name, "field 'configuredWifiPassword'", TextView.class);
    target.configuredWifiPassEye = Utils.findRequiredViewAsType(source, R.id.configured_wifi_pass_eye, "field 'configuredWifiPassEye'", ImageView.class);
    // These smartconfig ids match ones ConnectBluetoothActivity binds; each binding searches only
    // its own source, so the two layouts can reuse them.
    target.smartconfig_network_name_field = Utils.findRequiredViewAsType(source, R.id.smartconfig_network_name_field, "field 'smartconfig_network_name_field'", EditText.class);
    target.smartconfig_network_pass_field = Utils.findRequiredViewAsType(source, R.id.smartconfig_network_pass_field, "field 'smartconfig_network_pass_field'", EditText.class);
    target.smartconfig_network_pass_eye = Utils.findRequiredViewAsType(source, R.id.smartconfig_network_pass_eye, "field 'smartconfig_network_pass_eye'", ImageView.class);
    target.entryType = Utils.findRequiredViewAsType(source, R.id.entryType, "field 'entryType'", TextView.class);
    target.startBtn = Utils.findRequiredViewAsType(source, R.id.start_btn, "field 'startBtn'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.encryptionTypeName = Utils.findRequiredViewAsType(source, R.id.encryption_type_name, "field 'encryptionTypeName'", TextView.class);
    // A missing smartconfig_progressbar, or one that is not a ProgressBar, makes construction
    // throw, so the layout must keep it even when it is hidden.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.smartconfig_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UsbSetWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentUsbName = null;
    target.configuredWifiName = null;
    target.configuredWifiPassword = null;
    target.configuredWifiPassEye = null;
    target.smartconfig_network_name_field = null;
    target.smartconfig_network_pass_field = null;
    target.smartconfig_network_pass_eye = null;
    target.entryType = null;
    target.startBtn = null;
    target.title = null;
    target.encryptionTypeName = null;
    // The fields cleared here mirror the constructor one for one; keep both lists in step when
    // adding or removing a view.
    target.progressBar = null;
  }
}
