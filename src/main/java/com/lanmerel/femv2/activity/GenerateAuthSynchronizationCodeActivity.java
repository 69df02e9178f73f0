/*
 * Screen that asks the server for an authorization sync code for a host device and an auxiliary
 * device. onCreate fills the host ID and serial number from the current DeviceManager device info,
 * then runs a "getAuxiDevcieInfo" request on the AppContext executor to fill in the auxiliary
 * fields. Submitting first checks the local info.txt through isHostDevice, then sends
 * "getAuthoSynCode"; a reply with state 4 shows a dialog with the code, which can be copied with
 * an "ACDP:" prefix. Network work runs on the worker thread and view changes go through
 * runOnUiThread. The progress tip, the disabled button and isFinishMigration together mark a
 * request in flight, and onWindowFocusChanged reshows the tip while it lasts.
 */
package com.lanmerel.femv2.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.InputCopyDlg;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.ToastUtil;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateAuthSynchronizationCodeActivity extends BaseActivity{

    private static String TAG = GenerateAuthSynchronizationCodeActivity.class.getSimpleName();
    private TextView mTitle;
    // 主引擎设备ID
    private EditText etDeviceId;
    // 主引擎设备序列号
    private EditText etDeviceSnCode;
    // 辅助引擎ID
    private EditText etAuxiliaryEngineDeviceId;
    // 辅助引擎设备序列号
    private EditText etAuxiliaryEngineDeviceSnCode;
    // 获取同步码按钮
    private Button btSubmit;
    /**
     * Holds the builder of the last code dialog shown by showDialog.
     */
    public InputCopyDlg.Builder copyDlg;
    private String currentDeviceId;

    private String currentDeviceSN;

    // 状态码集合
    private HashMap<String,String> msgStatus;

    // 辅助引擎设备ID
    private String auxiliaryEngineDeviceID;
    // 辅助引擎设备序列号
    private String auxiliaryEngineDeviceSN;
    private String auxiDeviceIfo;
    //获取当前语言
    private String currentLanguage = "cn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_auth_synchronization_code);
        mTitle = (TextView) findViewById(R.id.activity_title);
        mTitle.setText(getResources().getString(R.string.string_generate_auth_synchronization_code_title));
        etDeviceId = (EditText) findViewById(R.id.et_device_id);
        etDeviceSnCode = (EditText) findViewById(R.id.et_device_sn_code);
        etAuxiliaryEngineDeviceId = (EditText) findViewById(R.id.et_auxiliary_engine_device_id);
        etAuxiliaryEngineDeviceSnCode = (EditText) findViewById(R.id.et_auxiliary_engine_device_sn_code);
        btSubmit = (Button) findViewById(R.id.bt_submit);

        msgStatus = new HashMap<>();

        currentLanguage = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());

        // With no device info, both fields stay null and the host inputs are not filled.
        if(null != DeviceManager.getInstance().getDeviceInfo()) {

            currentDeviceId = DeviceManager.getInstance().getDeviceInfo().getDeviceID();
            currentDeviceSN = DeviceManager.getInstance().getDeviceInfo().getName();
        }

        // 将当前登录链接设备ID和设备序列号显示到输入框中
        etDeviceId.setText(currentDeviceId);
        etDeviceSnCode.setText(currentDeviceSN);

        // 获取辅助引擎设备信息
        obtainAuxiliaryDeviceInformation();
    }

    public void onClickBackImg(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDlg();
    }

    private void obtainAuxiliaryDeviceInformation(){

        // The lookup needs a connected device and a network, checked in that order; otherwise a
        // toast is shown, no request is made and the auxiliary fields stay empty, which later
        // makes submit return silently.
        if(!DeviceManager.device().mConnected){
            ToastUtil.showLongMessage(this, getString(R.string.devunconnected));
            return;
        }

        if(NetworkUtil.getConnectionStatus(this) == 0){
            ToastUtil.showLongMessage(this,getString(
                    R.string.rc_notice_network_unavailable));
            return;
        }

        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Any failed request or reply ends the same way.
                final Runnable serverError = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GenerateAuthSynchronizationCodeActivity.this,getResources().
                                getString(R.string.string_access_server_error), Toast.LENGTH_SHORT).show();
                    }
                };
                try {
                    String str = ServerConf.getServerPath();
                    final Map<String,String> map = new HashMap<String, String>();
                    map.put("fn","getAuxiDevcieInfo");

                    // The lookup uses the device ID read in onCreate, not the possibly edited
                    // input field.
                    map.put("deviceId", currentDeviceId);
                    if (currentLanguage.contains("cn")){
                        currentLanguage = "cn";
                    }
                    map.put("lang",currentLanguage);
                    HttpResponse response = HttpUtils.doGet(str,"ccdp/financial.do", "POST", new HashMap<String, String>(), map);
                    // A missing response or any status other than 200 ends with the server-error
                    // toast, and the auxiliary fields are left unfilled.
                    if (null == response || response.getStatusLine().getStatusCode() != 200){
                        // 请求服务器失败
                        runOnUiThread(serverError);

                        // 请求服务器错误
                        return;
                    }
                    HttpEntity httpEntity = response.getEntity();
                    String jsonString = EntityUtils.toString(httpEntity);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // The text comes from the "massage" key and "state" must be a JSON integer; a
                    // missing key or other type ends in the catch below.
                    final String massage = (String) jsonObject.get("massage");
                    final int resulStatus = (int) jsonObject.get("state");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(resulStatus == 4) {
                                // 服务器返回正常
                                try {
                                    // The auxiliary ID and name are filled from "auxiDeviceId" and
                                    // "auxiDeviceName". If either key is missing, the exception is
                                    // swallowed and the field keeps its current text.
                                    etAuxiliaryEngineDeviceId.setText((String) jsonObject.get("auxiDeviceId"));
                                    etAuxiliaryEngineDeviceSnCode.setText((String) jsonObject.get("auxiDeviceName"));
                                } catch (JSONException e) {
                                    e.getMessage();
                                }
                            } else{
                                // 显示服务器给出信息
                                showDialog2(massage,resulStatus);
                                // The message is keyed by the host ID as currently shown, so
                                // isHostDevice can show it later for the same ID.
                                msgStatus.put(etDeviceId.getText().toString(),massage);

                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure in the request or parsing ends the task with the server error
                    // toast.
                    String error = e.toString();
                    runOnUiThread(serverError);
                }

            }
        });
    }

    private void showDialog2(String massage,int resulStatus) {

        final AlertDlg mdialog = new AlertDlg(this);
        mdialog.setTitle(getResources().getString(R.string.auth_add_prompt));
        mdialog.setMsg(massage);
        mdialog.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long l, int i, int i1, String... strings) {
                mdialog.dismiss();
            }
        });
        if (!isFinishing() ){
            mdialog.show();
        }
    }
    // 判别当前设备是否为主引擎
    public boolean isHostDevice(){
        // The path is the subDevice folder, then the server language code, then the host ID from
        // the input field, then info.txt. The result is true when the file is absent or cannot be
        // read or parsed; only a readable file with a type other than 2 returns false. For
        // example: type 2 gives true; type 1 shows the stored message and gives false; no file
        // gives true.
        String infoPath = FileUtils.combinePath(
                AppFolderDef.getPath("subDevice")
                , LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage())
                , etDeviceId.getText().toString()
                , "info.txt");
        if(FileUtils.isFileExist(infoPath)) {
            // 设备信息文件存在,并读取该文件信息,获取type字段,
            // type值为2表示主引擎
            try {
                String result = FileUtils.readTxtFile(infoPath);
                JSONObject jsonObject = new JSONObject(result);
                Log.i(TAG,"jsonObject = " + jsonObject);
                int     value = (int) jsonObject.get("type");
                if(value == 2){
                    // 主引擎
                    return true;
                } else{
                    // 弹出提示框
                    showDialog2(msgStatus.get(etDeviceId.getText().toString()),0);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void obtainSynchronizationCode(View view){
        /**
         *
         * 请求服务器获取同步码,传参数
         * fn = getAuthoSynCode,
         * hostDevname=,
         * hostDeviceId=,
         * auxiDevname=,
         * auxiDeviceId=,
         */
        boolean isHost = isHostDevice();
        // The checks run in this order: host type, device connection, network, then non-empty
        // auxiliary fields. Each failure returns before any request, and only the middle two show
        // a toast.
        if(!isHost){
            return;
        }

        if(!DeviceManager.device().mConnected){
            ToastUtil.showLongMessage(this, getString(R.string.devunconnected));
            return;
        }

        if(NetworkUtil.getConnectionStatus(getApplicationContext()) == 0){
            ToastUtil.showLongMessage(this,getString(
                    R.string.rc_notice_network_unavailable));
            return;
        }
		/*
		请求服务器时进行界面阻塞，请求完成时解除阻塞
		 */
		if (TextUtils.isEmpty(etAuxiliaryEngineDeviceId.getText().toString())
				|| TextUtils.isEmpty(etAuxiliaryEngineDeviceSnCode.getText().toString())){
			return;
		}else {
			// Blocking state is set before the task starts. Each path out of the task undoes it,
			// through serverError, the non-4 branch, or showDialog.
			showProgressDlg();
			btSubmit.setEnabled(false);
			isFinishMigration = false;
			// 请求服务器获取同步码信息
			AppContext.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					// Any failed request or reply ends the same way.
					final Runnable serverError = new Runnable() {
						@Override
						public void run() {
							// A failure restores the button and clears the blocking state
							// before the toast.
							dismissProgressDlg();
							btSubmit.setEnabled(true);
							isFinishMigration = true;
							Toast.makeText(GenerateAuthSynchronizationCodeActivity.this,getResources().
									getString(R.string.string_access_server_error), Toast.LENGTH_SHORT).show();
						}
					};
					try {
						String str = ServerConf.getServerPath();
						Map<String,String> map = new HashMap<String, String>();
						map.put("fn","getAuthoSynCode");
						// The values sent are whatever the input fields hold at request time, so
						// edits made by the user are included.
						map.put("hostDevname",etDeviceSnCode.getText().toString());         // 主机设备名称,sn号
						map.put("hostDeviceId",etDeviceId.getText().toString());            // 主机设备ID

						map.put("auxiDevname",etAuxiliaryEngineDeviceSnCode.getText().toString()); // 辅机设备名称
						map.put("auxiDeviceId",etAuxiliaryEngineDeviceId.getText().toString());     // 辅机设备ID
						if (currentLanguage.contains("cn")){
							currentLanguage = "cn";
						}
						map.put("lang",currentLanguage);
						HttpResponse response = HttpUtils.doGet(str,"ccdp/financial.do", "POST", new HashMap<String, String>(), map);
						if (null == response || response.getStatusLine().getStatusCode() != 200){
							// 请求服务器失败
							// 将界面恢复原状
							runOnUiThread(serverError);

							// 请求服务器错误
							return;
						}
						HttpEntity httpEntity = response.getEntity();
						String jsonString = EntityUtils.toString(httpEntity);
						JSONObject jsonObject = new JSONObject(jsonString);
						final String massage = (String) jsonObject.get("massage");
						final int resulStatus = (int) jsonObject.get("state");
						// "code" is read for every reply, so a reply without it ends in the catch
						// below instead of showing a result.
						final String code = (String)jsonObject.get("code");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only state 4 counts as success and leads to the code dialog,
								// which clears the loading state itself.
								if(resulStatus == 4){
									// 服务器生成同步码成功,并反馈给主机
									showDialog(massage,code);
								}else{
									// Any other state clears the loading state before the server
									// text is shown.
									dismissProgressDlg();
									btSubmit.setEnabled(true);
									isFinishMigration = true;
									showDialog2(massage,resulStatus);
								}
							}
						});
					} catch (Exception e) {
						String error = e.toString();
						runOnUiThread(serverError);
					}
				}
			});
		}
    }
    /**
     * The loading state is reset before the finishing check, so the button and flag are restored
     * even when no dialog is shown.
     */
    private void showDialog(String message, final String code) {
    	dismissProgressDlg();
    	isFinishMigration = true;
    	btSubmit.setEnabled(true);
    	if (isFinishing()) {
    		return;
    	}
        copyDlg = new InputCopyDlg.Builder(this)
				.setCode(code)
				.setTitle(getResources().getString(R.string.tip))
				.setTvContent(message)
				.setPositiveButton(getResources().getString(R.string.sure),
                    new InputCopyDlg.OnPositiveClickListener() {

						@Override
						public void onSureClick(InputCopyDlg dialog) {
							// Confirming closes the whole screen as well as the dialog.
							finish();
							dialog.dismiss();
						}

						@Override
						public void onCopy(String code,InputCopyDlg dialog) {
							try {
								ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
								if (cm != null) {
									// The copied text is the code with an "ACDP:" prefix; for
									// example, code "123456" is copied as "ACDP:123456".
									ClipData clipData = ClipData.newPlainText(null,"ACDP:"+code);
									cm.setPrimaryClip(clipData);
									ToastUtil.showTipMessage(GenerateAuthSynchronizationCodeActivity.this
											,getResources().getString(R.string.string_copy_sucess) );
									dialog.dismiss();
								}
								// The screen finishes after a copy attempt even when no clipboard
								// service is available, though in that case the dialog itself is
								// not dismissed first.
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).show();
    }


    /**
     * The loading tip belongs to the shared DialogUtils instance; dismissProgressDlg hides it,
     * including from onDestroy.
     */
    private void showProgressDlg() {
        DialogUtils.getInstance().showLoadTipNoContent();
    }

    private void dismissProgressDlg() {
        DialogUtils.getInstance().hideTip();
    }
    
    /**
     * False from the start of a sync-code request until it ends.
     */
    private boolean isFinishMigration = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// On any focus change during a request, the loading tip is shown again if DialogUtils
    	// still holds one, so it stays visible over the screen until the request ends.
    	if(DialogUtils.getInstance().dialogTip != null && isFinishMigration == false){
	    	DialogUtils.getInstance().showLoadTipNoContent();
    	}
    	super.onWindowFocusChanged(hasFocus);
    }
}
