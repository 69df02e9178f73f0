/*
 * Shows a non-cancelable dialog with a title, an optional description line, an optional prefilled
 * text box and OK/cancel buttons, all built in the four-argument constructor. Both buttons hide
 * the keyboard and then report to one DialogInterface.OnClickListener with OK_POSITION or
 * CANCEL_POSITION; neither button closes the dialog, so the listener must dismiss it. On OK, the
 * trimmed box text is stored before the listener runs, so the listener can read it through
 * getInputStr(). The other constructors inflate nothing, which the null checks in some setters
 * allow for.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class InputDescriptionDlg extends Dialog {

	/**
	 * Value passed as the "which" argument of the listener; OK_POSITION is 1 and CANCEL_POSITION
	 * is 0.
	 */
	public static final int CANCEL_POSITION = 0;
	public static final int OK_POSITION = 1;
	private TextView tvTitle;
	/**
	 * Starts as the constructor's input and is replaced by the trimmed text of the box only when
	 * OK is clicked; cancel leaves it unchanged.
	 */
	protected String inputStr = "";
	protected TextView tvDescription;
	protected EditText inputText;
	protected TextView okBtn;
	protected Context mContext;

	public InputDescriptionDlg(Context context) {
		super(context);
	}

	public InputDescriptionDlg(Context context, int theme) {
		super(context, theme);
	}

	public InputDescriptionDlg(Context context, String title, String input, String description, final android.content.DialogInterface.OnClickListener onClickListener) {
		super(context, R.style.CustomDialogEx);
		// Back-key cancellation is off, so the dialog closes only when code dismisses it.
		this.setCancelable(false);
		mContext = context;
		inputStr = inputStr + input;
		View view = getLayoutInflater().inflate(R.layout.input_description_dialog, null);
		tvTitle = (TextView) view.findViewById(R.id.title_tv);
		tvTitle.setText(title);
		inputText = (EditText) view.findViewById(R.id.edit_tv);


		tvDescription = (TextView) view.findViewById(R.id.tv_description);


		// A null description hides the description line; any other value, even empty, shows it.
		if (description == null) {
			tvDescription.setVisibility(View.GONE);
		} else {
			tvDescription.setVisibility(View.VISIBLE);
			tvDescription.setText(description);
		}

		// A null input hides the text box entirely, so the dialog then works as a plain confirm
		// prompt.
		if (input == null) {
			inputText.setText("");
			inputText.setVisibility(View.GONE);
		} else {
			inputText.setVisibility(View.VISIBLE);
			inputText.setText(inputStr);
		}

		inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Only the IME "done" action is consumed: it hides the keyboard and returns true so
			// the default handling is skipped; other actions fall through.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hiddenKeyboard();
					return true;
				}
				return false;
			}
		});

		okBtn = (TextView) view.findViewById(R.id.ok_btn);

		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hiddenKeyboard();
				// Captured before the listener call so that getInputStr() inside the listener
				// already sees the edited, trimmed value.
				inputStr = inputText.getText().toString().trim();
				if (onClickListener != null) {
					onClickListener.onClick(InputDescriptionDlg.this, OK_POSITION);
				}

			}
		});
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hiddenKeyboard();
				if (onClickListener != null) {
					onClickListener.onClick(InputDescriptionDlg.this, CANCEL_POSITION);
				}

			}
		});

		// Attached only after all views are found and wired.
		super.setContentView(view);
	}

	protected InputDescriptionDlg(Context context, boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setHint(String hintStr) {
		if (inputText != null) {
			inputText.setHint(hintStr);
		}
	}

	public void setInputText(String str) {
		if (inputText != null) {
			inputText.setText(str);
		}
	}

	/**
	 * Unlike the guarded setters, this assumes the four-argument constructor, since the other
	 * constructors leave inputText null; the same holds for setInputTextFocus and setTitleGravity.
	 */
	public void setInputTextHeight(int height) {
		inputText.setHeight(height);
	}


	/**
	 * Applies the gravity, focuses the box and places the cursor at index 0, at the start of any
	 * prefilled text.
	 */
	public void setInputTextFocus(int gravity) {
		inputText.setGravity(gravity);
		inputText.requestFocus();
		inputText.setSelection(0);
	}

	public void setMaxLines(int max) {
		if (inputText != null)
			inputText.setMaxLines(max);
	}

	public void setAckBtnText(String text) {
		if (okBtn != null)
			okBtn.setText(text);
	}

	public void setTitleGravity(int gravity) {
		tvTitle.setGravity(gravity);
	}


	public String getInputStr() {
		return inputStr;
	}

	/**
	 * Hides the soft keyboard for the box's window and drops its focus; any exception is printed
	 * and swallowed so a button click still reaches the listener.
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
