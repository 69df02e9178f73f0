/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), not available to this
 * build. An options picker shown in a dialog: up to three columns, each a NumberPicker over a list
 * whose items are shown with toString(). Turning a column reports to the change listener;
 * returnData() (or the confirm button of the default bar) reports the selection to the select
 * listener. A custom layout, if given, is shown above the columns.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final LinearLayout contentView;
    private final NumberPicker[] columns = new NumberPicker[3];
    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, int layoutRes,
                             CustomListener customListener, boolean isDialog) {
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);

        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, contentView, false);
            contentView.addView(custom);
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        } else {
            contentView.addView(createDefaultBar(context));
        }

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < columns.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(false);
            picker.setVisibility(View.GONE);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (OptionsPickerView.this.changeListener != null) {
                        OptionsPickerView.this.changeListener.onOptionsSelectChanged(
                                valueOf(0), valueOf(1), valueOf(2));
                    }
                }
            });
            columns[i] = picker;
            row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        contentView.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null && !isDialog) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Single column.
     */
    public void setPicker(List<T> options1Items) {
        setNPicker(options1Items, null, null);
    }

    /**
     * Independent columns; a null list leaves its column out.
     */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        setColumn(columns[0], options1Items);
        setColumn(columns[1], options2Items);
        setColumn(columns[2], options3Items);
    }

    public void setSelectOptions(int option1) {
        select(columns[0], option1);
    }

    public void setSelectOptions(int option1, int option2) {
        select(columns[0], option1);
        select(columns[1], option2);
    }

    /**
     * Hands the current selection to the select listener.
     */
    public void returnData() {
        if (selectListener != null) {
            selectListener.onOptionsSelect(valueOf(0), valueOf(1), valueOf(2), contentView);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void setColumn(NumberPicker picker, List<T> items) {
        // Displayed values must be cleared before the range shrinks below their count.
        picker.setDisplayedValues(null);
        if (items == null || items.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(0);
            picker.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setVisibility(View.VISIBLE);
    }

    /**
     * Out-of-range indices are clamped to the column; setting a value does not fire the change
     * listener.
     */
    private void select(NumberPicker picker, int index) {
        picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), index)));
    }

    private int valueOf(int column) {
        NumberPicker picker = columns[column];
        return picker.getVisibility() == View.VISIBLE ? picker.getValue() : 0;
    }

    private View createDefaultBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = new TextView(context);
        confirm.setText(android.R.string.ok);
        confirm.setGravity(Gravity.END);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        cancel.setPadding(pad, pad, pad, pad);
        confirm.setPadding(pad, pad, pad, pad);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return bar;
    }
}
