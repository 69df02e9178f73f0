/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), not available to this
 * build. Collects the settings of an options picker and builds an OptionsPickerView from them.
 * The look settings of the original wheels (line spacing, visible rows) have no counterpart in the
 * plain NumberPickers used here and are accepted without effect.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private OnOptionsSelectChangeListener changeListener;
    private int layoutRes;
    private CustomListener customListener;
    private boolean dialog;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    /**
     * The layout is shown above the picker columns and handed to listener once inflated.
     */
    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        this.layoutRes = res;
        this.customListener = listener;
        return this;
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public OptionsPickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    /**
     * true shows the picker as a centred dialog, false (default) docked at the bottom.
     */
    public OptionsPickerBuilder isDialog(boolean isDialog) {
        this.dialog = isDialog;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, selectListener, changeListener, layoutRes, customListener, dialog);
    }
}
