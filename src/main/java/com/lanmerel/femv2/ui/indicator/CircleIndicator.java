package com.lanmerel.femv2.ui.indicator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Small modal busy indicator: a spinning circular ProgressBar on a rounded dark square, centred
 * over a dimmed screen. It is built in code and needs no layout. A tap outside does not close it;
 * back does unless setCancelable(false) is called.
 */
public class CircleIndicator extends Dialog {

    public CircleIndicator(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int padding = dp(context, 16);
        progressBar.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp(context, 8));
        progressBar.setBackground(background);
        setContentView(progressBar);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        setCanceledOnTouchOutside(false);
    }

    private static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
