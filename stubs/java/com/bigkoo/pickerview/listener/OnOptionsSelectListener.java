/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), not available to this
 * build. Callback with the confirmed selection, one index per column.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /**
     * options1..3 are the selected indices of the columns (0 for a column not in use); v is the
     * picker's content view.
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
