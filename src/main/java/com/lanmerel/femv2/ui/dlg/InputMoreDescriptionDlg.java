/*
 * Edits two text values at once, a note name and a memo, in a non-cancelable dialog built entirely
 * in the five-argument constructor. Each box is prefilled from its constructor argument, and the
 * IME "done" action on either box hides the keyboard. OK hides the keyboard, stores both trimmed
 * texts and then calls the listener with OK_POSITION; cancel calls it with CANCEL_POSITION without
 * touching the stored texts. Neither button dismisses the dialog, so the listener must.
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

/**
 * <p>
 * 输入对话框（用于编辑笔记的笔记名及备注）
 * </p>
 */
public class InputMoreDescriptionDlg extends Dialog {

	public static final int CANCEL_POSITION = 0;
	public static final int OK_POSITION = 1;
	
	/**
	 * Both strings hold the constructor values until OK is clicked, then the trimmed box contents;
	 * the getters return them.
	 */
	protected String noteNameInputStr = "";
	protected String memoInputStr = "";
	
	/**
	 * Public, so callers may adjust either box directly after construction.
	 */
	public EditText etInputNoteName, etInputMemo;
	protected TextView okBtn;

	
	protected Context mContext;
	
	public InputMoreDescriptionDlg(Context context) {
		super(context);
	}
	
	public InputMoreDescriptionDlg(Context context, int theme) {
		super(context, theme);
	}
	
	public InputMoreDescriptionDlg(Context context, String title, String noteName, String memo, final android.content.DialogInterface.OnClickListener onClickListener) {
		super(context, R.style.CustomDialogEx);
		this.setCancelable(false);
		
		mContext = context;
		
		noteNameInputStr = noteNameInputStr + noteName;
		memoInputStr = memoInputStr + memo;
		
		View view = getLayoutInflater().inflate(R.layout.input_more_description_dialog, null);
		
		((TextView)view.findViewById(R.id.title_tv)).setText(title);

		etInputNoteName = (EditText) view.findViewById(R.id.et_input_note_name);
		etInputMemo = (EditText) view.findViewById(R.id.et_input_memo);
		// A null argument leaves its box empty, but the box stays visible.
		if (noteName == null)
			etInputNoteName.setText("");
		else
			etInputNoteName.setText(noteNameInputStr);
		
		if (memo == null) {
			etInputMemo.setText("");
		} else {
			etInputMemo.setText(memoInputStr);
		}

		etInputNoteName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hiddenKeyboard();
					return true;
				}
				return false;
			}
		});
		
		etInputMemo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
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
				// Both values are stored before the listener runs so getNoteNameInputStr() and
				// getMemoInputStr() return the edits inside the callback.
				noteNameInputStr = etInputNoteName.getText().toString().trim();
				memoInputStr = etInputMemo.getText().toString().trim();
				if(onClickListener != null) {
					onClickListener.onClick(InputMoreDescriptionDlg.this, OK_POSITION);
				}
				
			}
		});
		
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				hiddenKeyboard();
				if(onClickListener != null) {
					onClickListener.onClick(InputMoreDescriptionDlg.this, CANCEL_POSITION);
				}
				
			}
		});

		super.setContentView(view);
	}
	
	protected InputMoreDescriptionDlg(Context context, boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * This setter and the next two act only on the note-name box; the memo box is left unchanged.
	 */
	public void setHint(String hintStr) {
		if (etInputNoteName != null) {
			etInputNoteName.setHint(hintStr);
		}
	}
	
	public void setInputText(String str) {
		if (etInputNoteName != null) {
			etInputNoteName.setText(str);
		}
	}
	
	public void setMaxLines(int max) {
		if (etInputNoteName != null)
			etInputNoteName.setMaxLines(max);
	}
	
	public void setAckBtnText(String text) {
		if (okBtn != null)
			okBtn.setText(text);
	}
	
	public String getNoteNameInputStr() {
		return noteNameInputStr;
	}
	
	public String getMemoInputStr() {
		return memoInputStr;
	}
	
	/**
	 * Hides the keyboard and clears focus for each box in turn, since either may hold focus; any
	 * exception is printed and swallowed.
	 */
	protected void hiddenKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etInputNoteName.getWindowToken(), 0);
			etInputNoteName.clearFocus();
			imm.hideSoftInputFromWindow(etInputMemo.getWindowToken(), 0);
			etInputMemo.clearFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
