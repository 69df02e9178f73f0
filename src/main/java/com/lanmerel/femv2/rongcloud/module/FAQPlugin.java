/*
 * Adds an FAQ entry to the conversation's extension panel. Tapping it opens FAQActivity for a
 * result, and the answer that comes back through onActivityResult is posted as a text message into
 * the conversation. onClick records the conversation type and target id in fields that
 * onActivityResult reads later, so onClick must run before a result arrives. obtainTitle reads the
 * context saved by obtainDrawable, so it relies on obtainDrawable having been called first.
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
import com.lanmerel.femv2.activity.FAQActivity;
import com.lanmerel.femv2.utils.StringUtils;

import io.rong.imkit.IMCenter;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class FAQPlugin implements IPluginModule {
    /**
     * Set only in obtainDrawable; obtainTitle dereferences it, so calling obtainTitle before
     * obtainDrawable would throw a NullPointerException.
     */
    private Context mContext;
    private RongExtension mRongExtension;
    String targetId;
    Conversation.ConversationType conversationType;
    /**
     * Request code passed to startActivityForPluginResult in onClick; onActivityResult builds the
     * question-and-URL message only when the returned code equals this value.
     */
    public final static  int FAQ_REQ_CODE = 31;
    private static final String TAG = FAQPlugin.class.getSimpleName();
    @Override
    public Drawable obtainDrawable(Context context) {
        mContext = context;
        return ContextCompat.getDrawable(context, R.drawable.faq);
    }

    @Override
    public String obtainTitle(Context context) {
        return mContext.getString(R.string.faq);
    }

    @Override
    public void onClick(Fragment currentFragment, final RongExtension extension, int index) {
        // The conversation is captured now because the result callback receives no extension and
        // builds the outgoing message from these fields.
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        mRongExtension = extension;
        extension.startActivityForPluginResult(
                new Intent(currentFragment.getContext(), FAQActivity.class), FAQ_REQ_CODE, FAQPlugin.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On the request code 17 path, the text and its recipient both come from the result
        // intent, and conversationType is the only value taken from the fields.
        if (Activity.RESULT_OK == resultCode &&  17 == requestCode) {
            Log.e(TAG, "onActivityResult");
            if (data != null) {
                String result = data.getStringExtra("trans_arg_msg");
                String targetID =  data.getStringExtra("trans_arg_tag_id");
                if (!StringUtils.isEmpty(result)) {
                    TextMessage content = TextMessage.obtain(result);
                    Message myMessage = Message.obtain(targetID, conversationType, content);
                    // The send callbacks only log each stage (stored locally, sent over the
                    // network, failed); nothing is retried or shown to the user.
                    IMCenter.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                            Log.e(TAG,"消息本地数据库存储成功的回调");
                        }
                        @Override
                        public void onSuccess(Message message) {
                            Log.e(TAG,"消息通过网络发送成功的回调");
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            Log.e(TAG,"消息发送失败的回调");
                        }
                    });

                }
            }
        }
        else if (Activity.RESULT_OK == resultCode && FAQPlugin.FAQ_REQ_CODE == requestCode ) {
            if (data != null) {
                String question = data.getStringExtra("question_key");
                String url = data.getStringExtra("url_key");
                // Both extras must be non-empty, so a result carrying only a question or only a
                // URL sends nothing.
                if (!StringUtils.isEmpty(question) && !StringUtils.isEmpty(url)) {
                    // The question and URL go on separate lines; for example, question "Q" and url
                    // "U" give the text "Q", CR LF, "U".
                    TextMessage content = TextMessage.obtain(String.format("%s\r\n%s", question, url));
                    // Unlike the code-17 path, the recipient here is the targetId recorded in
                    // onClick.
                    Message myMessage = Message.obtain(targetId, conversationType, content);
                    IMCenter.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                            Log.e(TAG,"消息本地数据库存储成功的回调");
                        }
                        @Override
                        public void onSuccess(Message message) {
                            Log.e(TAG,"消息通过网络发送成功的回调");
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            Log.e(TAG,"消息发送失败的回调");
                        }
                    });
                }

            }
        }
    }
}
