/*
 * Binds the single jumpTv view of BluetoothActivity from its layout and clears it on unbind, which
 * throws if it has already run.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class BluetoothActivity_ViewBinding implements Unbinder {
  private BluetoothActivity target;

  public BluetoothActivity_ViewBinding(BluetoothActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BluetoothActivity_ViewBinding(BluetoothActivity target, View source) {
    this.target = target;

    // ButterKnife throws IllegalStateException naming the field if the id is absent from source or
    // the view found is not a TextView.
    target.jumpTv = Utils.findRequiredViewAsType(source, R.id.jumpTv, "field 'jumpTv'", TextView.class);
  }

  @Override
  public void unbind() {
    BluetoothActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.jumpTv = null;
  }
}
