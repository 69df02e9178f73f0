/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), not available to this
 * build. Receives the inflated custom layout of a picker so the caller can wire its buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
