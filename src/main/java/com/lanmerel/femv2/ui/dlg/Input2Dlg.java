/*
 * Base dialog with two text fields shown with minimum and maximum hints, plus OK and cancel
 * buttons. After dismissing, the buttons report OK_POSITION or CANCEL_POSITION to a
 * DialogInterface.OnClickListener. The full constructor stores its arguments and then calls init.
 * init inflates the layout, prefills the fields, wires both buttons to the overridable okTap and
 * cancelTap, uppercases hex letters as they are typed and sizes the window. Subclasses hook in by
 * overriding init, okTap or dismiss. Only the full constructor builds the content, so the shorter
 * constructors leave the field references null.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class Input2Dlg extends Dialog {
    /**
     * Values passed as the which argument to mOnClickListener.
     */
    public static final int OK_POSITION = 1;
    public static final int CANCEL_POSITION = 0;

    protected String mTitle;

    protected String mDefFirstValue;

    protected String mDefSecondValue;

    /**
     * Used only as hint text in this class; they are not parsed or checked here.
     */
    protected String minAddrValueStr;

    protected String maxAddrValueStr;

    protected DialogInterface.OnClickListener mOnClickListener;

    protected View mContentView;

    protected Context mContext;

    protected EditText mFirstEditText;

    protected EditText mSecondEditText;

    public Input2Dlg(Context context) {
        super(context);
    }

    public Input2Dlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    public Input2Dlg(Context context, String title, String defFirstValue,String defSecondValue,String minAddrValueStr,String maxAddrValueStr,
                     boolean cancelable, OnClickListener onClickListener) {
        super(context, R.style.CustomDialogEx);
        setCancelable(cancelable);
        mOnClickListener = onClickListener;
        mContext = context;
        mTitle = title;
        this.minAddrValueStr=minAddrValueStr;
        this.maxAddrValueStr=maxAddrValueStr;

        mDefFirstValue = defFirstValue;
        mDefSecondValue = defSecondValue;
        // Called last so the stored title, defaults and hints are ready. A subclass override runs
        // at this point, before that subclass's own field initializers and constructor body.
        init();
    }

    protected Input2Dlg(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected void init() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_hex_select_ex, null);
        mContentView = view;
        TextView titleTv = ((TextView) view.findViewById(R.id.title_tv));
        titleTv.setText(mTitle);
        ((TextView)view.findViewById(R.id.minValueHint)).setText(mContext.getString(R.string.minAddress, minAddrValueStr));
        ((TextView)view.findViewById(R.id.maxValueHint)).setText(mContext.getString(R.string.maxAddress, maxAddrValueStr));

        mFirstEditText = (EditText) view.findViewById(R.id.firstEdit);
        mFirstEditText.setText(mDefFirstValue);
        mSecondEditText = (EditText) view.findViewById(R.id.secondEdit);
        mSecondEditText.setText(mDefSecondValue);


        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                okTap();
            }
        });

        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelTap();
            }
        });

        // Done on the second field hides the keyboard and consumes the action; other actions fall
        // through to default handling.
        mSecondEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hiddenKeyboard();
                    return true;
                }
                return false;
            }
        });

        setContentView(view);

        setEditTextChangedListener(mFirstEditText);
        setEditTextChangedListener(mSecondEditText);

        Window window = getWindow();
        // Without a window the sizing step is skipped; the content view has already been set.
        if (window == null)
            return;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if(windowManager != null) {

            windowManager.getDefaultDisplay().getMetrics(outMetrics);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Sixty percent of the screen width, for example 648 pixels on a 1080-pixel-wide
            // display, with the height following the content.
            lp.width = (int) (outMetrics.widthPixels * 0.6);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
        }

    }

    // Converts lowercase hex letters a-f to uppercase
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();
            char[] chars = new char[len];
            s.getChars(0, s.length(), chars, 0);
            boolean needUpdateContent = false;
            for (int i = 0; i < len; i++) {
                char c = chars[i];
                if (c >= 'a' && c <= 'f') {
                    // In ASCII 'a' to 'f' sit 32 above 'A' to 'F', so 'c' (99) becomes 'C' (67).
                    // Other characters pass through unchanged, so '1a2g' becomes '1A2g'.
                    c -= 32;
                    chars[i] = c;
                    needUpdateContent = true;
                }
            }
            if (needUpdateContent) {
                // Replacing the text fires afterTextChanged again; that pass finds no lowercase
                // a-f, so it stops after one extra call.
                s.clear();
                s.append(new String(chars));
            }
        }
    };

    protected void setEditTextChangedListener(EditText editText){
        editText.addTextChangedListener(textWatcher);
    }

    protected void cancelTap() {
        try {
            // Dismissal comes first and its failure is caught, so the listener still hears about
            // the cancel even if dismiss throws.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mOnClickListener != null) {
            mOnClickListener.onClick(this, CANCEL_POSITION);
        }
    }

    protected void okTap() {
        // Subclasses override this to validate input and call it only once the input is accepted;
        // here it dismisses and reports OK without any checks.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this, OK_POSITION);
        }
    }

    public String getFirstInputValue() {
        // Returns the raw field text, untrimmed and already uppercased by the watcher.
        return mFirstEditText.getText().toString();
    }

    public String getSecondInputValue() {
        return mSecondEditText.getText().toString();
    }

    protected void hiddenKeyboard() {
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        // Each field is handled in its own try, so a failure on the first field still lets the
        // second lose focus and its keyboard.
        try {
            imm.hideSoftInputFromWindow(mFirstEditText.getWindowToken(), 0);
            mFirstEditText.clearFocus();
        } catch(Exception e) {
        }

        try {
            imm.hideSoftInputFromWindow(mSecondEditText.getWindowToken(), 0);
            mSecondEditText.clearFocus();
        } catch(Exception e) {

        }
    }
}
