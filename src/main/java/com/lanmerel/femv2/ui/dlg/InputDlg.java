/*
 * Shows a non-cancelable dialog with a title, a text box and OK/cancel buttons, all built in the
 * four-argument constructor. Both buttons hide the keyboard and then call one
 * DialogInterface.OnClickListener with OK_POSITION or CANCEL_POSITION, and neither dismisses the
 * dialog itself. The OK button stores the trimmed box text before the listener runs, so
 * getInputStr() returns it from inside the listener.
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

public class InputDlg extends Dialog{

	public static final int CANCEL_POSITION = 0;
	public static final int OK_POSITION = 1;
	
	/**
	 * Holds the constructor input until OK is clicked, then the trimmed box text; cancel does not
	 * change it.
	 */
	protected String inputStr = "";
	
	protected EditText inputText;
	protected TextView okBtn;
	
	protected Context mContext;
	
	public InputDlg(Context context) {
		super(context);
	}
	
	public InputDlg(Context context, int theme) {
		super(context, theme);
	}
	
	public InputDlg(Context context, String title, String input, final android.content.DialogInterface.OnClickListener onClickListener) {
		super(context, R.style.CustomDialogEx);
		this.setCancelable(false);
		
		mContext = context;
		
		// Appending to the empty initial value turns the input into this field's starting text.
		inputStr = inputStr + input;
		
		View view = getLayoutInflater().inflate(R.layout.input_dialog, null);
		
		((TextView)view.findViewById(R.id.title_tv)).setText(title);

		inputText = (EditText) view.findViewById(R.id.edit_tv);
		// Unlike the description variant, the box is always visible; a null input only leaves it
		// empty.
		if (input == null)
			inputText.setText("");
		else
			inputText.setText(inputStr);

		inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// Consumes only the IME "done" action, closing the keyboard instead of running the
			// default action.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hiddenKeyboard();
					return true;
				}
				return false;
			}
		});
		
		okBtn = ((TextView) view.findViewById(R.id.ok_btn));
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				hiddenKeyboard();
				// Read before the listener call so the listener sees the trimmed edit through
				// getInputStr().
				inputStr = inputText.getText().toString().trim();
				if(onClickListener != null) {
					onClickListener.onClick(InputDlg.this, OK_POSITION);
				}
				
			}
		});
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				hiddenKeyboard();
				if(onClickListener != null) {
					onClickListener.onClick(InputDlg.this, CANCEL_POSITION);
				}
				
			}
		});
		
		super.setContentView(view);
	}
	
	protected InputDlg(Context context, boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * These setters do nothing when the dialog came from a constructor that builds no views.
	 */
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
	
	public void setMaxLines(int max) {
		if (inputText != null)
			inputText.setMaxLines(max);
	}
	
	public void setAckBtnText(String text) {
		if (okBtn != null)
			okBtn.setText(text);
	}
	
	public String getInputStr() {
		return inputStr;
	}
	
	/**
	 * Exceptions while hiding the keyboard are printed and ignored so the click handling
	 * continues.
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
