/*
 * Reacts to connection events from the shared TCP client. On connect it starts the heartbeat and,
 * if a cached token exists, sends a token login message. On loss it posts a PushMessage on the
 * default EventBus and stops the heartbeat. Incoming messages are cast to YHMessage and passed to
 * check.
 */
package com.lanmerel.femv2.net.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.net.message.YHMessage;
import com.lanmerel.femv2.net.message.YHMessageFactory;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.utils.ACache;

import net.INetStatus;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class YHTCPListener implements INetStatus {

    /**
     * Empty event posted to EventBus subscribers when the connection drops.
     */
    public static class PushMessage {

    }

    private final int SUCCESS = 0;

    private static YHTCPListener mInstance;

    private Context mContext;
    private Handler mHandler;
    private int page = 1;

    private RongCloudWrapper mRongCloud;

    private YHTCPListener() {
        mContext = AppContext.getInstance();
        mHandler = new Handler(Looper.getMainLooper());

        mRongCloud = RongCloudWrapper.getInstance();
    }

    public static YHTCPListener getInstance() {
        if (mInstance == null) {
            mInstance = new YHTCPListener();
        }

        return mInstance;
    }

    @Override
    public void connectionEstablished() {
        TCPImpl.getInstance().startHeartbeat();

        //自动登陆
        //从ACache对象中读取JSONObject对象
        try {
            // The LOGININFO JSON takes precedence, and the TEMPTOKEN string is read only when that
            // entry is absent. If the JSON lacks a tempToken key, getString throws, the catch
            // prints it, and no login is sent.
            JSONObject jsonObject = ACache.get(AppContext.getInstance()).getAsJSONObject("LOGININFO");
            if (jsonObject != null) {
                String tempToken = jsonObject.getString("tempToken");
                // TextUtils.isEmpty treats both a null and an empty token as absent.
                if (!TextUtils.isEmpty(tempToken)) {
                    login(tempToken);
                }
            } else {
                //从ACache对象中读取文字
                String tempToken = ACache.get(AppContext.getInstance()).getAsString("TEMPTOKEN");//读取存的文件
                if (!TextUtils.isEmpty(tempToken)) {
                    login(tempToken);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void login(String tempToken) {
        try {
            // Sent through the TCPImpl singleton without waiting for a reply.
            YHMessage token = YHMessageFactory.loginWithToken(tempToken);
            TCPImpl.getInstance().sendMessage(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost() {

        EventBus.getDefault().post(new PushMessage());

        //断开链接的时候，释放心跳
        TCPImpl.getInstance().stopHeartbeat();
    }

    @Override
    public void process(Object msg) {
        // A msg that is not a YHMessage throws ClassCastException here.
        check((YHMessage) msg);
    }

    private boolean check(YHMessage msg) {
        return false;
    }

}
