/*
 * Changes the logged-in user's password. Eye toggles reveal or mask each field. onClickOk requires
 * both fields to be non-empty, then sends the login union id with the MD5 hex of the old and new
 * passwords to RongYunServerHttp.modifyPassword. A String result of exactly "UPDATED" shows
 * success and closes the screen; any other result, an exception or an error shows a failure toast.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

public class UpdatePasswordActivity extends BaseActivity {
	public EditText oldPswEt, newPswEt;
	public ImageView oldEyeImg, newEyeImg;
	/**
	 * Both fields start masked. Each flag flips on its eye tap and selects between plain text and
	 * dots.
	 */
	public boolean isOldPasswordShown = false, isNewPasswordShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepsw);
		initView();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
	}

	public void initView() {
		oldPswEt = (EditText) findViewById(R.id.old_psw);
		newPswEt = (EditText) findViewById(R.id.new_psw);
		oldEyeImg = (ImageView) findViewById(R.id.old_eyeImg);
		newEyeImg = (ImageView) findViewById(R.id.new_eyeImg);
	}


	public void onClickBackImg(View view) {
		finish();
	}

	public void onClickUpdateBtn(View view) {

	}

	/**
	 * A null transformation method shows the plain text, and a PasswordTransformationMethod masks
	 * it again. The icon is swapped to match.
	 */
	public void onClickOldPswEye(View view) {
		isOldPasswordShown = !isOldPasswordShown;
		if (isOldPasswordShown) {
			oldPswEt.setTransformationMethod(null);
			oldEyeImg.setImageResource(R.drawable.eye_icon_visible);
		} else {
			oldEyeImg.setImageResource(R.drawable.eye_icon_invisible);
			oldPswEt.setTransformationMethod(new PasswordTransformationMethod());
		}
		// Moves the cursor back to the end after the transformation change, so typing continues
		// after the existing text. An empty field is skipped.
		CharSequence text = oldPswEt.getText();
		if (!TextUtils.isEmpty(text)) {
			oldPswEt.setSelection(text.length());
		}
	}

	/**
	 * Same toggle as onClickOldPswEye, applied to the new-password field and its own flag.
	 */
	public void onClickNewPswEye(View view) {
		isNewPasswordShown = !isNewPasswordShown;
		if (isNewPasswordShown) {
			newPswEt.setTransformationMethod(null);
			newEyeImg.setImageResource(R.drawable.eye_icon_visible);
		} else {
			newEyeImg.setImageResource(R.drawable.eye_icon_invisible);
			newPswEt.setTransformationMethod(new PasswordTransformationMethod());
		}
		CharSequence text = newPswEt.getText();
		if (!TextUtils.isEmpty(text)) {
			newPswEt.setSelection(text.length());
		}
	}

	public void onClickOk(View view) {
		String oldPswStr = oldPswEt.getText().toString();
		// Empty fields stop here with a toast, and no request is sent.
		if (TextUtils.isEmpty(oldPswStr)) {
			ToastUtil.showLongMessage(this, getString(R.string.inputoldPsw));
			return;
		}

		String newPswStr = newPswEt.getText().toString();
		if (TextUtils.isEmpty(newPswStr)) {
			ToastUtil.showLongMessage(this, getString(R.string.inputnewPsw));
			return;
		}

		// Requires a stored login info; its union id identifies whose password changes.
		String unionid = UserLoginManager.getInstance().getLoginInfo().getUnionId();
		// Each password is encoded with the platform default charset, hashed with MD5 and sent as
		// a hex string, so only the two hashes are passed to the server.
		RongYunServerHttp.getInstance().modifyPassword(unionid,
				ToolsHexString.byteArrayToHexString(ToolsMD5.md5(oldPswStr.getBytes())),
				ToolsHexString.byteArrayToHexString(ToolsMD5.md5(newPswStr.getBytes())), new IRSHttpReqCallback() {
				    @Override
					public void onResult(Object result) {
				    	try {
							// Success is only the exact String "UPDATED". A different string or a
							// non-String result falls through to the failure toast.
							if ((result instanceof String)) {
								if (((String)result).equals("UPDATED")){
									ToastUtil.showLongMessage(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getString(R.string.string_modify_file_success));
									finish();
									return;
								}
							}
							ToastUtil.showLongMessage(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getString(R.string.string_modify_file_fail));
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showLongMessage(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getString(R.string.string_modify_file_fail));
						}

					}

					@Override
					public void onError(String error) {
						// The server's error text is appended after a colon to the failure
						// message.
						ToastUtil.showLongMessage(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getString(R.string.string_modify_file_fail)+":"+error);
					}
				});
	}
}
