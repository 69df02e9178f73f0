/*
 * Manages tip dialogs around a device flow: one shared Dialog whose content is swapped between a
 * continue/cancel tip, a choice of up to six buttons and a progress animation, plus an optional
 * 30-second count-down dialog. showHexTipDialog and showHexProcessDialog first close the shared
 * dialog, then replace its content. Choice buttons report their number back to the current Flow
 * through onClick. The one-argument constructor wires the count-down so that its expiry opens the
 * continue/cancel tip.
 */
package com.lanmerel.femv2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.business.Flow;
import com.lanmerel.femv2.device.business.FlowBusiness;
import com.lanmerel.femv2.device.business.FlowHexBuiness;
import com.lanmerel.femv2.device.mode.TipMode;

import java.util.Map;

public class DialogUtil implements View.OnClickListener {

    private Context mContext;
    private int     mLayout;
    private Dialog  mTipDialog;
    private CountDownDialog mCountDownDialog;
    private TextView mTipTv;
    private Flow mFlow;
    /**
     * The localized cancel label is read once in each constructor.
     */
    private String CANCEL;
    private ImageView hexProcessImg;
    private TextView hexProcessTv;
    private Handler  mHandler;

    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button buttons[];

    public interface Callback{
        void onFinish();
    }

    public DialogUtil(Context mContext) {
        this.mContext = mContext;
        CANCEL = mContext.getString(R.string.cancel);
        mCountDownDialog = new CountDownDialog(mContext, R.style.CustomProgressDialog);
        mTipDialog       = new Dialog(mContext, R.style.CustomDialog);
        initTipDialog();

        // When the 30-second count-down runs out without being cancelled, the continue/cancel tip
        // appears.
        mCountDownDialog.setCallback(new Callback() {
            @Override
            public void onFinish() {
                mTipDialog.show();
            }
        });

    }

    /**
     * This form skips initTipDialog and leaves mCountDownDialog null. The count-down methods then
     * do nothing, and showTipDialog stays silent until showHexTipDialog has supplied mTipTv.
     */
    public DialogUtil(Context context, int layout) {

        this.mContext = context;
        CANCEL = mContext.getString(R.string.cancel);
        mTipDialog    = new Dialog(mContext, R.style.CustomDialog);
        this.mLayout  = layout;
        mHandler = new Handler(Looper.getMainLooper());
    }


    public void showHexTipDialog(Map<String, TipMode> tipModes, String tipKey, String[] data, Flow flow){

        // A fresh layout is inflated on each call, and mFlow and mTipTv now point at this choice
        // dialog, so a later showTipDialog writes its text into it.
        dismissTipDialog();
        this.mFlow = flow;
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_hex_tip, null);
        mTipTv = (TextView) dialogView.findViewById(R.id.tip_tv);
        btn1   = (Button) dialogView.findViewById(R.id.btn1);
        btn2   = (Button) dialogView.findViewById(R.id.btn2);
        btn3   = (Button) dialogView.findViewById(R.id.btn3);
        btn4   = (Button) dialogView.findViewById(R.id.btn4);
        btn5   = (Button) dialogView.findViewById(R.id.btn5);
        btn6   = (Button) dialogView.findViewById(R.id.btn6);
        // There are six slots. data[i] goes to button i+1, so data must hold at most six keys; a key
        // missing from tipModes is shown as itself. Buttons beyond data.length keep their layout
        // visibility.
        buttons = new Button[]{btn1, btn2, btn3,  btn4, btn5, btn6};

        // The title comes from the TipMode stored under tipKey; if none is found, the layout's own
        // text remains.
        if(tipModes != null){
            TipMode mode = tipModes.get(tipKey);
            if(mode != null){
                String tip = mode.getName();
                mTipTv.setText(tip);
            }
        }

        for(int i = 0; i < data.length; i++){
            TipMode mode = tipModes.get(data[i]);
            String name = mode != null ? mode.getName() : data[i];
            buttons[i].setOnClickListener(this);
            buttons[i].setText(name);
            buttons[i].setVisibility(View.VISIBLE);
        }
        mTipDialog.setContentView(dialogView);
        // The back key cannot skip the choice; the dialog closes only through a button, which
        // dismisses it in onClick.
        mTipDialog.setCancelable(false);
        mTipDialog.show();
    }

    public void showHexProcessDialog(String decodeResult){
          // Reuses the shared dialog and keeps whatever cancelable flag was last set on it, so
          // after showHexTipDialog the back key cannot close it either.
          dismissTipDialog();
          View dialogView       = LayoutInflater.from(mContext).inflate(R.layout.dialog_hex_process, null);
          hexProcessImg = (ImageView) dialogView.findViewById(R.id.hex_process_img);
          hexProcessTv  = (TextView)  dialogView.findViewById(R.id.hex_process_tv);
          hexProcessTv.setText(decodeResult);
          mTipDialog.setContentView(dialogView);
          mTipDialog.show();

          // The image's background must be an AnimationDrawable or this cast throws.
          AnimationDrawable drawable = (AnimationDrawable) hexProcessImg.getBackground();
          drawable.start();
    }

    private void initTipDialog(){
        View dialogView       = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
        mTipTv                = (TextView) dialogView.findViewById(R.id.tip_tv);
        Button continueBtn    = (Button) dialogView.findViewById(R.id.continueBtn);

        continueBtn.setText(mContext.getString(R.string.continued));

        final Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        cancelBtn.setText(CANCEL);
        // Continue only closes the tip; cancel closes it and also finishes the hosting Activity
        // when the context is one.
        continueBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mTipDialog.dismiss();
            }

        });
        cancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mTipDialog.dismiss();
                if(mContext instanceof Activity) {
                    ((Activity)mContext).finish();
                }
            }

        });
        mTipDialog.setContentView(dialogView);

    }

    /**
     * Replaces the shared dialog, but mTipTv keeps its earlier view, so showTipDialog writes there
     * until showHexTipDialog inflates a new one.
     */
    public void setTipDialog(Dialog tipDialog) {
        mTipDialog = tipDialog;
    }

    private void setCountDownDialog(CountDownDialog countDownDialog) {
        mCountDownDialog = countDownDialog;
    }

    public void showTipDialog(String tip) {

        // A call made while the dialog is already visible changes nothing, not even the text, and
        // a call made before any tip view exists is ignored too.
        if(mTipDialog != null && !mTipDialog.isShowing() && mTipTv != null){
            mTipTv.setText(tip);
            mTipDialog.show();
        }
    }

    public void dismissTipDialog(){
        if(mTipDialog != null)
             mTipDialog.dismiss();
    }

    public void showCountDownDialog(){
        if(mCountDownDialog != null)
            mCountDownDialog.show();
    }

    public void dismissCountDownDialog(){
        if(mCountDownDialog != null)
            mCountDownDialog.dismiss();
    }

    /**
     * Closes both dialogs; each close is skipped when its dialog is absent.
     */
    public void dismiss(){
        dismissCountDownDialog();
        dismissTipDialog();
    }

    @Override
    public void onClick(View v) {
        // Button n reports n to the flow (btn5 gives 5), so data[i] leads to clickTipBtn(i + 1).
        // The flow is told before the dialog closes, and a flow of neither type gets nothing while
        // the dialog still closes.
        switch (v.getId()){
            // click tip button
            case R.id.btn1:{
                if(mFlow instanceof FlowBusiness){

                    ((FlowBusiness)mFlow).clickTipBtn(1);

                } else if(mFlow instanceof FlowHexBuiness){

                    ((FlowHexBuiness)mFlow).clickTipBtn(1);
                }

                if(mTipDialog != null) {
                    mTipDialog.dismiss();
                }

            }break;
            case R.id.btn2:{
                 if(mFlow instanceof FlowBusiness){

                    ((FlowBusiness)mFlow).clickTipBtn(2);

                } else if(mFlow instanceof FlowHexBuiness){

                    ((FlowHexBuiness)mFlow).clickTipBtn(2);

                }
                 if(mTipDialog != null) {
                    mTipDialog.dismiss();
                }

            }break;
            case R.id.btn3:{
                if(mFlow instanceof FlowBusiness){

                    ((FlowBusiness)mFlow).clickTipBtn(3);

                } else if(mFlow instanceof FlowHexBuiness){

                    ((FlowHexBuiness)mFlow).clickTipBtn(3);

                }

                if(mTipDialog != null) {
                    mTipDialog.dismiss();
                }

            }break;
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:{
                // btn4 gives 4, btn5 gives 5, and anything else reaching this case is btn6.
                int num = v.getId() == R.id.btn4 ? 4 : (v.getId() == R.id.btn5 ? 5 : 6);
                if(mFlow instanceof FlowBusiness){

                    ((FlowBusiness)mFlow).clickTipBtn(num);

                } else if(mFlow instanceof FlowHexBuiness){

                    ((FlowHexBuiness)mFlow).clickTipBtn(num);

                }

                if(mTipDialog != null) {
                    mTipDialog.dismiss();
                }

            }break;
        }
    }
}
