/*
 * Shows the connected device's id, name and version, lists bound devices, and lets the user bind
 * the connected device to their account. onResume re-reads the device from DeviceManager each
 * time, so deviceInfo and the header reflect the latest connection. BindListRefresher reads
 * deviceID, bindWithUserTv and adapter to hide the bind button when the connected device is
 * already listed, which is why those fields are public. Binding asks for a password in a dialog,
 * hashes it and sends it with the user id and device id and name; the result is shown in a single
 * tip dialog.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.BindDevAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.model.tech.BindDeviceInfo;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.InputDescriptionDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

	public Context mContext;


	public InputDescriptionDlg inputDlg;


	public BindDevAdapter adapter;
	public LoginInfo info;

	public ListView deviceList;
	public TextView bindWithUserTv;

	public TextView cBindTv;
	public TextView cBindDevVersionTv;

	public TextView cBindNameTv;
	public Dialog dialog;
    public DeviceInfo deviceInfo;
	/**
	 * Starts empty and is overwritten only when a device is connected, so without one it keeps its
	 * last value.
	 */
	public String deviceID = "";
	public ImageView ivBarRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_device_list);
		initView();

		TextView txv_activity_title = (TextView) findViewById(R.id.activity_title);
		txv_activity_title.setText(getString(R.string.myDevice));

        adapter = new BindDevAdapter(mContext);
		deviceList.setAdapter(adapter);
		bindWithUserTv.setOnClickListener(this);
		// The login info is read once here and reused for the bind request's user id and the
		// nickname shown afterwards.
		info = UserLoginManager.getInstance().getLoginInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDeviceList();
	}

	public void initView() {
		bindWithUserTv = (TextView) findViewById(R.id.bindWithUserTv);
		cBindTv = (TextView) findViewById(R.id.cBindTv);
		cBindDevVersionTv = (TextView) findViewById(R.id.cBindVersionTv);

		deviceList = (ListView) findViewById(R.id.deviceList);

		cBindNameTv = (TextView) findViewById(R.id.cBindNameTv);

	}

	public void onClickBackImg(View v){
		finish();
	}

	private void getDeviceList() {

        deviceInfo = DeviceManager.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            deviceID = deviceInfo.getDeviceID();
            cBindTv.setText(String.format(Locale.CHINA, getString(R.string.bindDevId), deviceID));
            cBindNameTv.setText(String.format(Locale.CHINA, getString(R.string.bindBtName), deviceInfo.getName()));
            cBindDevVersionTv.setText(deviceInfo.getVersionInfo());
        }else{
            cBindTv.setText(String.format(Locale.CHINA, getString(R.string.bindDevId), "---"));
            cBindNameTv.setText(String.format(Locale.CHINA, getString(R.string.bindBtName), "---"));
        }
		AppContext.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				LoginInfo loginInfo = info;
			}
		});




	}

	public void onClickRightImgView(View v) {
		// Only the yes button is shown, and tapping any button just closes the dialog.
		final YesNoDlg dlg = new YesNoDlg(this);
		dlg.setTitle(getString(R.string.device_about_linked_devices));
		dlg.setMsg(getString(R.string.device_acdp_device_verification));
		dlg.setCallback(new IDlgBtnSelCallback() {
			@Override
			public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
				dlg.dismiss();
			}
		});
		dlg.setNoBtn(View.GONE);
		dlg.show();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.bindWithUserTv:
				try {

                    // Binding needs a connected device, since the request sends its id and name.
                    if(deviceInfo == null){
                        ToastUtil.showTipMessage(DeviceListActivity.this,getString(R.string.bindDevFirst));
                        return;
                    }

					inputDlg = new InputDescriptionDlg(this, getString(R.string.string_title_about_linked_devices), "", getString(R.string.string_enter_the_technicians_login_password), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Cancel only closes the dialog; any other button closes it and goes
							// on to validate.
							if (i == InputDescriptionDlg.CANCEL_POSITION) {
								dialogInterface.dismiss();
							} else {
								dialogInterface.dismiss();
								// Spaces are removed everywhere, not just at the ends, so " a b "
								// becomes "ab"; that same string is then hashed.
								if (TextUtils.isEmpty(inputDlg.getInputStr().replace(" ", "").trim())) {
									ToastUtil.showTipMessage(DeviceListActivity.this, getString(R.string.string_input_cannot_be_empty));
									return;
								}

								// The password is sent as the hex string of the MD5 digest of its
								// bytes in the platform's default charset, never as plain text.
								RongYunServer.getInstance().modifyGetCaptchaDev(info.getUserId() + "", ToolsHexString.byteArrayToHexString(ToolsMD5.md5(inputDlg.getInputStr().replace(" ", "").trim().getBytes())), deviceInfo.getName(), deviceInfo.getDeviceID(), new IRSHttpReqCallback() {
									@Override
									public void onResult(Object o) {
										String nickName = info.getNickName();
										// On success the list is replaced by one entry built from
										// the user's nickname and the connected device's id and
										// name.
										BindDeviceInfo bindInfo = new BindDeviceInfo(1,nickName, deviceID, deviceInfo.getName(), "1");
										List<BindDeviceInfo> list = new ArrayList<>(1);
										list.add(bindInfo);
										adapter.setData(list);
										adapter.notifyDataSetChanged();
										showTip(getString(R.string.setMainSuccess));
									}

									@Override
									public void onError(String e) {
										// A server message is shown as given; an empty or null one
										// falls back to the generic failure text.
										if(!TextUtils.isEmpty(e)){
											showTip(e);
										}else{
											showTip(getString(R.string.setMainFail));
										}

									}
								});
							}
						}
					});
					inputDlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.setting_img: {
				finish();
			}
			break;

		}
	}


	private void showTip(String tip) {
		// Any earlier tip is cancelled first, so only one tip dialog is open at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.tip_dialog, null);

		dialog = new Dialog(mContext, R.style.CustomDialog);

		TextView tv = (TextView) v.findViewById(R.id.tipTv);
		tv.setText(tip);

		View cancelBtn = v.findViewById(R.id.cancelBtn);
		// With cancel hidden and the dialog not cancelable, the continue button is the only way to
		// close the tip.
		cancelBtn.setVisibility(View.GONE);

		View continueBtn = v.findViewById(R.id.continueBtn);

		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.setContentView(v);
		dialog.setCancelable(false);
		// Showing a dialog over a finishing activity can fail with a bad window token, so the tip
		// is skipped then.
		if (!DeviceListActivity.this.isFinishing()) {
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy so neither outlives the activity's
		// window.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (inputDlg != null) {
			inputDlg.dismiss();
			inputDlg = null;
		}
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
	}
}
