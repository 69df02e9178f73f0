/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), not available to this
 * build. Callback fired each time the user turns a column, before anything is confirmed.
 */
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
