/*
 * Adds a translate button to the RongCloud chat input bar. A click saves the conversation type and
 * target, then opens TransLangActivity with request code 17 and the target id under
 * "trans_arg_tag_id". When that activity returns OK, the text under "trans_arg_msg" is wrapped in
 * a TextMessage. That message is sent through IMCenter to the target id the activity returned,
 * using the conversation type saved at click time. The send callbacks only log.
 */
package com.lanmerel.femv2.rongcloud.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.TransLangActivity;
import com.lanmerel.femv2.utils.StringUtils;

import io.rong.imkit.IMCenter;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class TranslateLanguagePlugin implements IPluginModule {
    private Context mContext;
    private final static String TAG = TranslateLanguagePlugin.class.getSimpleName();
    String targetId;
    Conversation.ConversationType conversationType;
    private RongExtension mRongExtension;
    @Override
    public Drawable obtainDrawable(Context context) {
        mContext = context;
        return ContextCompat.getDrawable(context, R.drawable.trans_lang);
    }

    @Override
    public String obtainTitle(Context context) {
        // Reads mContext, which only obtainDrawable sets, so the drawable must be requested before
        // the title.
        return mContext.getString(R.string.transExe);
    }

    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension, int i) {
        conversationType = rongExtension.getConversationType();
        targetId = rongExtension.getTargetId();
        mRongExtension = rongExtension;

        Intent intent = new Intent(fragment.getContext(), TransLangActivity.class);
        intent.putExtra("trans_arg_tag_id", targetId);
        // onActivityResult checks request code 17 again, and passing this plugin sends the result
        // back here.
        rongExtension.startActivityForPluginResult(intent, 17, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && 17 == requestCode){
            Log.e(TAG, "onActivityResult");
            if (data == null)
                return;

            String str = data.getStringExtra("trans_arg_msg");
            // This local target id comes from the result; it shadows the field saved in onClick
            // and is the one used for sending.
            String targetId = data.getStringExtra("trans_arg_tag_id");
            // If the text is empty, nothing is sent and nothing is reported.
            if (!StringUtils.isEmpty(str)){
                TextMessage txtMsg = TextMessage.obtain(str);
                Message message = Message.obtain(targetId, conversationType, txtMsg);
                //发送消息
                IMCenter.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        //消息本地数据库存储成功的回调
                        Log.e(TAG, "消息本地数据库存储成功的回调");
                    }

                    @Override
                    public void onSuccess(Message message) {
                        //消息通过网络发送成功的回调
                        Log.e(TAG, "消息通过网络发送成功的回调");
                    }
                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        //消息发送失败的回调
                        Log.e(TAG, "消息发送失败的回调");
                    }
                });
            }
        }
    }
}
