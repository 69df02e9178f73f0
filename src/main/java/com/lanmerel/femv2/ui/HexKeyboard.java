package com.lanmerel.femv2.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * On-screen keyboard of the hex editor: the digits 0-F, four cursor keys and a key that closes
 * the keyboard. Each tap goes to IHexKeyboardCallback.onKeyEvent(KEY_ACTION_CLICK, code), where a
 * digit key sends its value 0..15 and the control keys send the negative codes below.
 */
public class HexKeyboard extends LinearLayout {
    private static final int KEY_ACTION_CLICK = 0;
    // Control key codes, as the callbacks switch on them.
    private static final int KEY_LEFT = -1;
    private static final int KEY_RIGHT = -2;
    private static final int KEY_CLOSE = -3;
    private static final int KEY_UP = -11;
    private static final int KEY_DOWN = -12;

    private static final int KEY_TEXT_COLOR = 0xFF333333;
    private static final int KEY_COLOR = Color.WHITE;
    private static final int KEY_PRESSED_COLOR = 0xFFCCCCCC;
    private static final int BOARD_COLOR = 0xFFE4E6EA;

    /**
     * Four rows: four digit keys and one cursor key each.
     */
    private static final int[][] ROWS = {
            {0x0, 0x1, 0x2, 0x3, KEY_UP},
            {0x4, 0x5, 0x6, 0x7, KEY_DOWN},
            {0x8, 0x9, 0xA, 0xB, KEY_LEFT},
            {0xC, 0xD, 0xE, 0xF, KEY_RIGHT},
    };

    private IHexKeyboardCallback mCallback;

    public HexKeyboard(Context context) {
        this(context, null);
    }

    public HexKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(BOARD_COLOR);
        int gap = dp(3);
        setPadding(gap, gap, gap, gap);

        // Top strip with the close key on the right.
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        bar.addView(createKey("\u25BC", KEY_CLOSE), new LayoutParams(dp(64), dp(32)));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int[] row : ROWS) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int code : row) {
                LayoutParams params = new LayoutParams(0, dp(44), 1);
                params.setMargins(gap, gap, gap, gap);
                line.addView(createKey(labelOf(code), code), params);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setCallback(IHexKeyboardCallback callback) {
        mCallback = callback;
    }

    private static String labelOf(int code) {
        switch (code) {
            case KEY_UP:
                return "\u2191";
            case KEY_DOWN:
                return "\u2193";
            case KEY_LEFT:
                return "\u2190";
            case KEY_RIGHT:
                return "\u2192";
            default:
                return Integer.toHexString(code).toUpperCase();
        }
    }

    private TextView createKey(String label, final int code) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setTextSize(20);
        key.setTextColor(KEY_TEXT_COLOR);
        key.setGravity(Gravity.CENTER);
        key.setClickable(true);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, keyShape(KEY_PRESSED_COLOR));
        bg.addState(new int[]{}, keyShape(KEY_COLOR));
        key.setBackground(bg);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onKeyEvent(KEY_ACTION_CLICK, code);
                }
            }
        });
        return key;
    }

    private GradientDrawable keyShape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(4));
        return shape;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface IHexKeyboardCallback {
        /**
         * keyAction is the kind of key event (always a click here); keyCode is the digit value
         * 0..15, or -1 left, -2 right, -11 up, -12 down, -3 close.
         */
        void onKeyEvent(int keyAction, int keyCode);
    }
}
