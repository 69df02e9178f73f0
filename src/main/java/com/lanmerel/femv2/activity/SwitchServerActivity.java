/*
 * Lets the user switch between two servers by storing the boolean preference "switch_server" and
 * restarting the app so the choice takes effect. onCreate reads the flag, which is true when the
 * preference is missing, and marks the matching entry as current. aliyunSetting and
 * lanmerelSetting do nothing when their server is already selected; otherwise they ask for
 * confirmation before writing the flag and calling restartApp. The activity registers itself in
 * AppContext so that onClickBackImg can pop it again.
 */
package com.lanmerel.femv2.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.InputDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.SharedDataManager;

public class SwitchServerActivity extends BaseActivity {

    public TextView title;
    public TextView tvAliyun, developerTV;
    /**
     * The text typed into inputDlg must equal this value, with all spaces removed, before the flag
     * may be set to false.
     */
    private String switchDeveloperPassword = "admin";
    /**
     * Kept as a field because the listener built in lanmerelSetting reads the typed text through
     * it after the dialog has been constructed.
     */
    public InputDlg inputDlg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_server);

        initView();
        // Registering here is what lets onClickBackImg later find this activity through
        // popActivity.
        AppContext.getInstance().put(this);
        title.setText(getResources().getString(R.string.string_server_list));
        boolean isAliyun = SharedDataManager.crop().getSharedData(this).get("switch_server", true);

        // Only one of the two entries is restyled with the "current" suffix and black text; the
        // other keeps its layout text and colour.
        if (isAliyun) {
            tvAliyun.setText(getResources().getString(R.string.string_switch_server_aliyun) + getResources().getString(R.string.string_current));
            tvAliyun.setTextColor(getResources().getColor(R.color.black));
        } else {
            developerTV.setText(getResources().getString(R.string.string_switch_server_lanmerel) + getResources().getString(R.string.string_current));
            developerTV.setTextColor(getResources().getColor(R.color.black));
        }
    }

    public void initView(){
        title = (TextView) findViewById(R.id.activity_title);
        tvAliyun = (TextView) findViewById(R.id.aliyunTv);
        developerTV = (TextView) findViewById(R.id.developerTV);
    }
    /**
     * Returns at once when the flag is already true; otherwise a yes/no dialog on button index 0
     * sets the flag to true and restarts the app, while index 1 only closes the dialog.
     */
    public void aliyunSetting(View v){
        boolean isSwitch;
        isSwitch = SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext()).get("switch_server", true);
        if (isSwitch){
            return;
        }
        YesNoDlg dlg = new YesNoDlg(SwitchServerActivity.this);
        dlg.setMsg(getResources().getString(R.string.string_root_app_effective));
        dlg.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }

                if (btnIndex == 0) {
                    dlg.dismiss();
                    SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext()).put("switch_server", true);
                    AppContext.getInstance().restartApp();
                } else if (1 == btnIndex) {
                    dlg.dismiss();
                }
            }
        });
        dlg.show();
    }
    /**
     * Works like aliyunSetting in reverse: it returns when the flag is already false, and
     * otherwise asks for a password before the flag is cleared.
     */
    public void lanmerelSetting(View v){
        boolean isSwitch;

        isSwitch = SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext()).get("switch_server", true);
        if (!isSwitch){
            return;
        }
        inputDlg = new InputDlg(SwitchServerActivity.this, getString(R.string.tip), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A which value of 0 only closes the dialog; any other value checks the typed
                // text.
                if (which == 0) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // Spaces anywhere in the input are removed before the comparison, so typed
                    // spaces never cause a mismatch.
                    String _auth = inputDlg.getInputStr().replace(" ", "").trim();
                    // On a match the flag becomes false and the app restarts; on a mismatch an
                    // error tip is shown whose sure button only hides it, and the flag stays
                    // unchanged.
                    if (_auth.equals(switchDeveloperPassword)){
                        SharedDataManager.crop().getSharedData(getApplicationContext()).put("switch_server", false);
                        AppContext.getInstance().restartApp();
                    }else{
                        DialogUtils.getInstance().showTip(SwitchServerActivity.this, getResources().getString(R.string.string_password_error), new DialogUtils.CallBack() {
                            @Override
                            public void onSure() {
                                DialogUtils.getInstance().hideTip();
                            }

                            @Override
                            public void onClose() {

                            }
                        });
                    }
                }
            }
        });
        inputDlg.setHint(getString(R.string.string_input_passwork));
        inputDlg.show();

    }
    /**
     * Pops this activity from AppContext and finishes whatever popActivity returns; when it
     * returns null, nothing happens.
     */
    public void onClickBackImg(View view) {
        Activity ac = AppContext.getInstance().popActivity(this);
        if (ac != null){
            ac.finish();
        }
    }
}
