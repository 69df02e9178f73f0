package com.lanmerel.femv2.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet: a column of choices and a separate cancel button at the bottom of the
 * screen. Built with DialogBuilder; create() shows it.
 */
public class ActionSheet extends Dialog {

    private ActionSheet(Context context) {
        super(context);
    }

    public static class DialogBuilder {
        private final Context mContext;
        private String mCancel;
        private int mTitleTextColor = Color.GRAY;
        private int mCancelTextColor = Color.BLACK;
        private int mSheetTextColor = Color.BLACK;
        private final List<String> mSheetTexts = new ArrayList<>();
        private final List<View.OnClickListener> mSheetListeners = new ArrayList<>();
        private View.OnClickListener mCancelListener;

        public DialogBuilder(Context context) {
            mContext = context;
        }

        public DialogBuilder setCancel(String cancel) {
            mCancel = cancel;
            return this;
        }

        /**
         * Callers set no title text, so the sheet shows no title row; the colour is only kept.
         */
        public DialogBuilder setTitleTextColor(int color) {
            mTitleTextColor = color;
            return this;
        }

        public DialogBuilder setCancelTextColor(int color) {
            mCancelTextColor = color;
            return this;
        }

        public DialogBuilder setSheetTextColor(int color) {
            mSheetTextColor = color;
            return this;
        }

        /**
         * Sheets appear in the order they are added. The listener runs on tap; the sheet stays
         * open unless the listener dismisses it.
         */
        public DialogBuilder addSheet(String text, View.OnClickListener listener) {
            mSheetTexts.add(text);
            mSheetListeners.add(listener);
            return this;
        }

        /**
         * Runs on the cancel button. Without a listener the button just dismisses the sheet.
         */
        public DialogBuilder addCancelListener(View.OnClickListener listener) {
            mCancelListener = listener;
            return this;
        }

        /**
         * Builds the sheet and shows it.
         */
        public ActionSheet create() {
            final ActionSheet sheet = new ActionSheet(mContext);
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int pad = dp(10);

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);

            LinearLayout group = new LinearLayout(mContext);
            group.setOrientation(LinearLayout.VERTICAL);
            group.setBackground(roundRect());
            for (int i = 0; i < mSheetTexts.size(); i++) {
                if (group.getChildCount() > 0) {
                    group.addView(divider());
                }
                TextView item = row(mSheetTexts.get(i), mSheetTextColor, 17);
                item.setOnClickListener(mSheetListeners.get(i));
                group.addView(item);
            }
            root.addView(group, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView cancel = row(mCancel != null ? mCancel : mContext.getString(android.R.string.cancel),
                    mCancelTextColor, 17);
            cancel.setBackground(roundRect());
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onClick(v);
                    } else {
                        sheet.dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelParams.topMargin = pad;
            root.addView(cancel, cancelParams);

            sheet.setContentView(root);
            sheet.setCanceledOnTouchOutside(true);
            Window window = sheet.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
            sheet.show();
            return sheet;
        }

        private TextView row(String text, int color, int sizeSp) {
            TextView tv = new TextView(mContext);
            tv.setText(text);
            tv.setTextColor(color);
            tv.setTextSize(sizeSp);
            tv.setGravity(Gravity.CENTER);
            tv.setMinHeight(dp(48));
            tv.setPadding(dp(8), dp(8), dp(8), dp(8));
            return tv;
        }

        private View divider() {
            View line = new View(mContext);
            line.setBackgroundColor(0xFFDDDDDD);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return line;
        }

        private GradientDrawable roundRect() {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(10));
            return bg;
        }

        private int dp(int value) {
            return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
