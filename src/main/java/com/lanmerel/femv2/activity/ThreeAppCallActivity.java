/*
 * Relays a file opened from another app. The incoming URI is passed to MyFileManagerActivity in
 * select mode, with the bottom input hidden and UserData as the start folder, and this screen then
 * finishes at once.
 */
package com.lanmerel.femv2.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;

/**
 * <b>功能：</b>第三方文件打开
 */
public class ThreeAppCallActivity extends BaseActivity {

	private static final int ACTIVITY_REQ_FILE_MANAGER = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_app_call);

		// The URI may be null when the activity is launched without data; it is passed on
		// unchanged.
		Uri shareFileUri = getIntent().getData();

		Intent intent = new Intent(this, MyFileManagerActivity.class);
		Bundle bd = new Bundle();
		bd.putBoolean("is_hide_btm_input_layout", true);
		bd.putInt("type", MyFileManagerActivity.TYPE_SELECT);
		bd.putString("def_file_path", AppFolderDef.getPath("UserData"));
		bd.putBoolean("three_app_share_file", true);
		intent.putExtras(bd);
		intent.setData(shareFileUri);

		startActivity(intent);
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK reply carrying the finish flag just closes this screen. Otherwise, a
		// returned path to an existing file opens HexEditorActivity and closes this screen.
		// Anything else goes to the base handler.
		if ((ACTIVITY_REQ_FILE_MANAGER == requestCode) && (Activity.RESULT_OK == resultCode) && (null != data) && data.getBooleanExtra("finish_three_app_activity", false)) {
			finish();
		} else if ((ACTIVITY_REQ_FILE_MANAGER == requestCode) && (Activity.RESULT_OK == resultCode) && (null != data)) {
			String filePP = data.getStringExtra("ret_file_path");
			if (FileUtils.isFileExist(filePP)) {
				Intent intent = new Intent(this, HexEditorActivity.class);
				intent.putExtra("FILESAVEPATH", filePP);
				startActivity(intent);
				finish();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
