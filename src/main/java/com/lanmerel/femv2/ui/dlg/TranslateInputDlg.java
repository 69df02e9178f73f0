/*
 * Shows a non-cancelable dialog for entering text to translate, with tappable source and target
 * language labels. The six-argument constructor builds everything and routes every tap to a single
 * DialogInterface.OnClickListener. It passes OK_POSITION, CANCEL_POSITION, FROM_LANG or TO_LANG as
 * the which value. None of the handlers dismiss the dialog. The entered text is read back with
 * getInputStr, which is refreshed only when OK is tapped.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class TranslateInputDlg extends Dialog {
    /**
     * Codes passed as the which argument of the listener, one for each tappable control.
     */
    public static final int CANCEL_POSITION = 0;
    public static final int OK_POSITION = 1;
    public static final int FROM_LANG = 2;
    public static final int TO_LANG = 3;

    protected Context mContext;
    protected TextView okBtn;
    protected EditText inputText;

    private TextView tvTitle;
    private TextView tvFromLang;
    private TextView tvToLang;

    /**
     * Last text taken from the dialog: the initial text at construction, then the trimmed field
     * content each time OK is tapped.
     */
    protected String inputStr = "";
    protected TextView tvDescription;
    private RelativeLayout llSelectLangTran;

    public TranslateInputDlg(Context context) {
        super(context);
    }

    public TranslateInputDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TranslateInputDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor inflates the layout and binds the views; the other constructors create
     * none of them, and the view-based setters rely on them.
     */
    public TranslateInputDlg(Context context, String Title, String fromLang, String toLang, String text, final DialogInterface.OnClickListener onClickListener) {
        super(context, R.style.CustomDialogEx);
        setCancelable(false);
        mContext = context;
        // Appending to the empty default makes inputStr equal to text, while a null text leaves it
        // empty.
        if (text != null) {
            inputStr += text;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_translate_input_dialog, null);

        tvTitle = (TextView) layout.findViewById(R.id.title_tv);
        tvTitle.setText(Title);

        inputText = (EditText) layout.findViewById(R.id.edit_tv);
        inputText.requestFocus();
        llSelectLangTran = (RelativeLayout) layout.findViewById(R.id.ll_select_lang_tran);
        tvFromLang = (TextView) layout.findViewById(R.id.tv_from_lang);
        tvFromLang.setPaintFlags(tvFromLang.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvToLang = (TextView) layout.findViewById(R.id.tv_to_lang);
        tvToLang.setPaintFlags(tvToLang.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvFromLang.setText(fromLang);
        tvToLang.setText(toLang);

        // A null text hides the input field, so the dialog offers no editable text.
        if (text == null) {
            inputText.setText("");
            inputText.setVisibility(View.GONE);
        } else {
            inputText.setVisibility(View.VISIBLE);
            inputText.setText(inputStr);
        }
        // Places the caret after the initial text, e.g. at position 5 for "hello", so typing
        // continues at the end.
        inputText.setSelection(inputText.getText().length());

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done key hides the keyboard and is consumed; other actions fall through
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hiddenKeyboard();
                    return true;
                }
                return false;
            }
        });

        okBtn = (TextView) layout.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenKeyboard();
                // The text is trimmed before it is stored, so "  hello " becomes "hello", and the
                // listener reads it through getInputStr.
                inputStr = inputText.getText().toString().trim();
                if (onClickListener != null) {
                    onClickListener.onClick(TranslateInputDlg.this, OK_POSITION);
                }
            }
        });

        View cancelBtn = layout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenKeyboard();
                // Cancel leaves inputStr unchanged.
                if (onClickListener != null) {
                    onClickListener.onClick(TranslateInputDlg.this, CANCEL_POSITION);
                }
            }
        });

        // Tapping a language label reports FROM_LANG or TO_LANG and leaves the keyboard and the
        // text as they are.
        tvFromLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(TranslateInputDlg.this, FROM_LANG);
                }
            }
        });

        tvToLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(TranslateInputDlg.this, TO_LANG);
                }
            }
        });

        setContentView(layout);
    }

    public void setHint(String hintText) {
        if (inputText != null) {
            inputText.setHint(hintText);
        }
    }

    /**
     * Shows or hides the language-selection row using a View visibility constant such as
     * View.GONE.
     */
    public TranslateInputDlg setSelectLangTranVisibility(int visibility) {
        llSelectLangTran.setVisibility(visibility);
        return this;
    }

    /**
     * Replaces the field content without changing inputStr, which follows it only on OK.
     */
    public void setInputText(String text) {
        if (inputText != null) {
            inputText.setText(text);
        }
    }

    public void setFromLang(String lang) {
        tvFromLang.setText(lang);
    }

    public void setToLang(String lang) {
        tvToLang.setText(lang);
    }

    public void setInputTextHeight(int height) {
        inputText.setHeight(height);
    }

    /**
     * Applies a Gravity value to the field text, focuses the field and moves the caret to position
     * 0.
     */
    public void setInputTextFocus(int gravity) {
        inputText.setGravity(gravity);
        inputText.requestFocus();
        inputText.setSelection(0);
    }

    public void setMaxLines(int lines) {
        if (inputText != null) {
            inputText.setMaxLines(lines);
        }
    }

    public EditText getInputEditText() {
        return inputText;
    }

    public void setAckBtnText(String text) {
        if (okBtn != null) {
            okBtn.setText(text);
        }
    }

    public void setTitleGravity(int gravity) {
        tvTitle.setGravity(gravity);
    }

    public String getInputStr() {
        return inputStr;
    }

    /**
     * Hides the soft keyboard through the field's window token and clears focus. Any exception is
     * printed instead of thrown, so a button handler still goes on to notify the listener.
     */
    protected void hiddenKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            inputText.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
