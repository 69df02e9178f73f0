/*
 * A dialog that cannot be cancelled, which counts down 30 seconds showing the whole seconds left,
 * then closes itself and calls the optional callback. show, dismiss and setTip are all posted to a
 * main-looper Handler. So they may be called from any thread, take effect later, and run in the
 * order they were called.
 */
package com.lanmerel.femv2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmerel.femv2.R;

public class CountDownDialog extends Dialog{

    Context mContext;

    TextView mTipTv;
    TextView mCountTv;
    Button mCancleBtn;
    DialogUtil.Callback call;

    CountDownTimer mTimer;
    boolean isControl;
    Handler mHandler;

    public CountDownDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContentView(R.layout.dialog_count_down);
        mHandler = new Handler(Looper.getMainLooper());

        initView();
        setCancelable(false);
    }

    public void setCallback(DialogUtil.Callback callback){
        this.call = callback;
    }

    private void initView(){
        mTipTv = (TextView) findViewById(R.id.tip_tv);
        mCountTv = (TextView) findViewById(R.id.count_tv);
        mCancleBtn = (Button) findViewById(R.id.cancle_bt);

        // Ticks once a second for 30 seconds; integer division truncates, so 29,400 ms left shows
        // as 29.
        mTimer = new CountDownTimer(1000*30,  1000){

            @Override
            public void onTick(long millisUntilFinished) {
                mCountTv.setText(millisUntilFinished / 1000 +"");
            }

            @Override
            public void onFinish() {
                  // call.onFinish runs at once, before the posted dismiss has closed the dialog.
                  dismiss();
                  if(call != null){
                      call.onFinish();
                  }
            }
        };
        mCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and, when the context is an Activity, finishes it,
                // without calling the callback.
                dismiss();
                if(mContext instanceof Activity){
                    ((Activity)mContext).finish();
                }
            }
        });
    }

    public void setTip(final String tip){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipTv.setText(tip);
            }
        });

    }


    @Override
    public void show(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The timer starts only after the dialog is shown, and dismiss cancels it, so a
                // dismissed dialog never fires onFinish later.
                CountDownDialog.super.show();
                mTimer.start();
            }
        });
    }


    @Override
    public void dismiss(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CountDownDialog.super.dismiss();
                mTimer.cancel();
            }
        });
    }
}
