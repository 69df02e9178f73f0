/*
 * Fills five view fields of BluetoothListActivity (a list, an indicator image, two text views and
 * a layout) from one root view, and nulls the same five on unbind. The fields are written directly
 * into the activity, so they cannot be private there, and every id must be present in the layout.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class BluetoothListActivity_ViewBinding implements Unbinder {
  private BluetoothListActivity target;

  public BluetoothListActivity_ViewBinding(BluetoothListActivity target) {
    // Uses the decor view, so call this only after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public BluetoothListActivity_ViewBinding(BluetoothListActivity target, View source) {
    this.target = target;

    target.mListLv = Utils.findRequiredViewAsType(source, R.id.mlist_lv, "field 'mListLv'", ListView.class);
    target.imageViewIndicator = Utils.findRequiredViewAsType(source, R.id.activityIndicator, "field 'imageViewIndicator'", ImageView.class);
    target.jumpTv = Utils.findRequiredViewAsType(source, R.id.jumpTv, "field 'jumpTv'", TextView.class);
    target.bluetoothlist_help = Utils.findRequiredViewAsType(source, R.id.bluetoothlist_help, "field 'bluetoothlist_help'", TextView.class);
    target.bluetoothlist_help_layout = Utils.findRequiredViewAsType(source, R.id.bluetoothlist_help_layout, "field 'bluetoothlist_help_layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BluetoothListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind call throw instead of silently
    // repeating.
    this.target = null;

    target.mListLv = null;
    target.imageViewIndicator = null;
    target.jumpTv = null;
    target.bluetoothlist_help = null;
    target.bluetoothlist_help_layout = null;
  }
}
