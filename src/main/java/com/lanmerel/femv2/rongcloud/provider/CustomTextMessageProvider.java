/*
 * Extends the stock text-message item so that received text can show a translation beneath the
 * original and can be sent off for translation. Binding first lets the parent fill the bubble. It
 * then hides the translation panel for the user's own messages or when receive translation is off.
 * Otherwise it takes a stored translation for the current receive language from the message's
 * expansion map, and falls back to TranslationManager when none matches. A long press registers a
 * shared translate action that opens TransLangActivity and removes itself after use, and a long
 * press on the translated text offers to copy it. fast_translate inserts a translation as a
 * separate message next to the original.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.TransLangActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.common.CommonConst;
import com.lanmerel.femv2.rongcloud.bean.TranslationInfo;
import com.lanmerel.femv2.rongcloud.message.TransTextMessage;
import com.lanmerel.femv2.rongcloud.translation.LanguageJson;
import com.lanmerel.femv2.rongcloud.translation.TranslationExtractor;
import com.lanmerel.femv2.rongcloud.translation.TranslationManager;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.TranslateLanguage;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.ToastUtil;

import io.rong.imkit.MessageItemLongClickAction;
import io.rong.imkit.MessageItemLongClickActionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.messgelist.provider.TextMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imkit.widget.dialog.OptionsPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomTextMessageProvider extends TextMessageItemProvider {
    private static final String TAG=CustomTextMessageProvider.class.getSimpleName();

    /**
     * Held so the action can be registered once and later removed from the global
     * MessageItemLongClickActionManager; null means it is not registered.
     */
    private MessageItemLongClickAction transTextAction;
    private MessageItemLongClickAction transLangMsgFastTransAction;

    @Override
    public void bindViewHolder(final ViewHolder holder, final UiMessage message, final int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener){
        super.bindViewHolder(holder,message,position,list,listener);
    }

    @Override
    protected void bindMessageContentViewHolder(final ViewHolder holder, ViewHolder messageViewHolder, final TextMessage textMessage, final UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener){
        // The parent fills rc_text and the bubble first; the code below only adjusts the
        // translation views on top of that.
        super.bindMessageContentViewHolder(holder,messageViewHolder,textMessage,uiMessage,i,list,iViewProviderListener);
        TextView contentText = (TextView) holder.getView(R.id.rc_text);
        TextView translatedText = (TextView) holder.getView(R.id.rc_translated_text);
        TextView tv_translate_from = (TextView) holder.getView(R.id.tv_translate_from);
        ConstraintLayout ll_translated_text = (ConstraintLayout)holder.getView(R.id.ll_translated_text);

        // A long press on the translated text opens a one-item menu whose only choice copies that
        // text to the clipboard and shows a toast.
        translatedText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    String[] items=new String[]{holder.getContext().getString(R.string.string_copy_translation)};
                    OptionsPopupDialog.newInstance(holder.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                        @Override
                        public void onOptionsItemClicked(int which) {
                            // Matching on the label text rather than the index ties the check to
                            // the single entry in items.
                            if(items[which].equals(holder.getContext().getString(R.string.string_copy_translation))){
                                ClipboardManager cmb = (ClipboardManager) holder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                if(cmb!=null){
                                    cmb.setPrimaryClip(ClipData.newPlainText(null,translatedText.getText().toString()));
                                    String content = holder.getContext().getString(R.string.string_copy_sucess);
                                    ToastUtil.showTipMessage(holder.getContext(),content);
                                }
                            }
                        }
                    }).show();
                }catch (Exception e){
                    // Exceptions from building or showing the dialog are printed, and the long
                    // press still returns false.
                    e.printStackTrace();
                }

                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view can still run.
                return false;
            }
        });

        if (uiMessage.getContent() instanceof TextMessage) {

            // Compares the logged-in user id with the sender; the user's own messages never show a
            // translation.
            boolean isMyself = RongIM.getInstance().getCurrentUserId().equals(uiMessage.getSenderUserId());
            if(isMyself){
                //自己发送的消息，显示原始消息，隐藏翻译内容。
                //隐藏翻译内容框
                ll_translated_text.setVisibility(View.GONE);
                return;
            }

            // Global switch: when it is off, the panel is hidden for every received message.
            if(CommonConst.enableReceiveTranslationSwitch) {

                // The panel always uses the left-side bubble, since only received messages get
                // this far.
                holder.setBackgroundRes(R.id.ll_translated_text, R.drawable.rc_ic_translation_bubble_left);

                if(uiMessage.getMessage().getExpansion()!=null) {
                    // The extracted map is keyed by language code; a null result is treated like a
                    // missing language and goes to handleProcessUntranslatedMessage.
                    Map<String, TranslationInfo> transInfoMp = TranslationExtractor.extractTranslationInfo(uiMessage.getMessage().getExpansion());
                    if (transInfoMp != null) {
                        boolean isTranslatedLangExists=false;
                        for(Map.Entry<String,TranslationInfo> entry : transInfoMp.entrySet()){
                            // Converts the configured receive language name to its code for each
                            // entry; the first entry with that code wins and ends the loop.
                            if(entry.getKey().equals(LanguageJson.getCurrentCodeByLanguage(CommonConst.ReceiveMessageTranslationLanguage))){
                                TranslationInfo info=entry.getValue();
                                contentText.setText(((TextMessage) (uiMessage.getMessage().getContent())).getContent());
                                translatedText.setText(info.getTranslatedText());
                                // A result of -1 means the source code is not in LanguageJson, and
                                // tv_translate_from then keeps its earlier text.
                                int transFromIndex= LanguageJson.getIndexByCode(info.getTranslatedFrom());
                                if(transFromIndex!=-1){
                                    String transFromLang=LanguageJson.getLangName().get(transFromIndex);
                                    tv_translate_from.setText(parseContent(holder.getContext().getResources().getString(R.string.string_translated_from,transFromLang)));
                                }

                                // An empty stored translation hides the panel even though the
                                // language key matched.
                                if(!TextUtils.isEmpty(info.getTranslatedText())){
                                    translatedText.setVisibility(View.VISIBLE);
                                    ll_translated_text.setVisibility(View.VISIBLE);
                                }else{
                                    //隐藏翻译内容
                                    translatedText.setVisibility(View.GONE);
                                    ll_translated_text.setVisibility(View.GONE);
                                }

                                isTranslatedLangExists=true;
                                break;
                            }
                        }
                        // No entry matches the current receive language, so the message is handled
                        // as if it had no translation.
                        if(!isTranslatedLangExists){
                            handleProcessUntranslatedMessage(uiMessage, contentText, tv_translate_from, translatedText, holder, i);
                        }
                    } else {
                        handleProcessUntranslatedMessage(uiMessage, contentText, tv_translate_from, translatedText, holder, i);
                    }
                }else{
                    //隐藏翻译内容
                    translatedText.setVisibility(View.GONE);
                    ll_translated_text.setVisibility(View.GONE);
                }
            }else {
                //隐藏翻译内容
                translatedText.setVisibility(View.GONE);
                ll_translated_text.setVisibility(View.GONE);
            }

        }


    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, TextMessage textMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Returning false means the provider does no click handling of its own for text messages.
        return false;
    }

    /**
     * Looks up a saved translation record by message uid, but each branch, whatever the record's
     * lang holds and whether or not a record exists, makes the same processUntranslatedMessage
     * call with the same arguments.
     */
    public void handleProcessUntranslatedMessage(UiMessage msg, TextView tv_original_message, TextView tv_translate_from, TextView tv_translated_message, ViewHolder holder, int position){
        JSONObject fasttransInfo=SqliteHelper.getInstance().getTransInfo(msg.getMessage().getUId());
        if(fasttransInfo!=null){
            String lang= JsonUtil.getString(fasttransInfo,"lang");
            String result=JsonUtil.getString(fasttransInfo,"result");
            if(lang!=null && !TextUtils.isEmpty(lang)) {
                if (lang.equals(LanguageJson.getCurrentCodeByLanguage(CommonConst.ReceiveMessageTranslationLanguage))) {
                    TranslationManager.getInstance().processUntranslatedMessage(msg, holder, tv_original_message, tv_translate_from, tv_translated_message, position);
                }else{
                    TranslationManager.getInstance().processUntranslatedMessage(msg, holder, tv_original_message, tv_translate_from, tv_translated_message, position);
                }
            }else{
                TranslationManager.getInstance().processUntranslatedMessage(msg, holder, tv_original_message, tv_translate_from, tv_translated_message, position);
            }
        }else {
            TranslationManager.getInstance().processUntranslatedMessage(msg, holder, tv_original_message, tv_translate_from, tv_translated_message, position);
        }
    }


    @Override
    protected boolean onItemLongClick(ViewHolder holder, TextMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {

        // The action is registered on the first long press and inserted at index 0, so it leads
        // the long-click menu; the null check keeps it from being added twice.
        if (transTextAction == null) {
            transTextAction=new MessageItemLongClickAction.Builder()
                    .titleResId(R.string.transExe)
                    .actionListener((context,clickedMessage)->{
                        // The conversation target id, not the message uid, is passed as the tag id
                        // extra.
                        translate(context,((TextMessage) clickedMessage.getContent()).getContent(),clickedMessage.getTargetId());
                        // The action removes itself after one use and clears the field, so the
                        // next long press on a text message registers it again.
                        MessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(transTextAction);
                        transTextAction=null;
                        return true;
                    })
                    .showFilter(clickedMessage -> {
                        // The action is shown only for text content, so the cast in the listener
                        // above holds.
                        return clickedMessage.getContent() instanceof TextMessage;
                    })
                    .build();
            MessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(transTextAction,0);
        }

        // The parent builds and shows the long-click menu, which now includes the action
        // registered above.
        return super.onItemLongClick(holder, message, uiMessage, position, list, listener);
    }

    private SpannableStringBuilder parseContent(String content) {
        if(!TextUtils.isEmpty(content)){
            // Html.fromHtml treats plain newlines as whitespace, so they become <br> to keep the
            // line breaks.
            content=content.replace("\n", "<br>");
        }
        // A null or empty string skips the replace and goes straight to fromHtml.
        Spanned spanned = Html.fromHtml(content);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned);
        UnderlineSpan span = new UnderlineSpan();
        int index=0;
        stringBuilder.setSpan(span, index, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return stringBuilder;
    }

    /**
     * Opens TransLangActivity for the text with request code 16, so the result comes back to the
     * hosting activity. A context that is not an Activity throws ClassCastException, which is
     * caught and logged.
     */
    private void translate(Context context,String text,String uId) {
        try {
            Intent intent = new Intent(context, TransLangActivity.class);
            intent.putExtra("trans_arg_tag_id", uId);
            intent.putExtra("trans_arg_msg", text);
            ((Activity)context).startActivityForResult(intent, 16);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Translates the text into the configured receive language and stores the result as a
     * TransTextMessage in the same conversation, timed one second after the original so it sorts
     * right after it.
     */
    private void fast_translate(Context context,UiMessage message,String text) {
        String targetId=message.getTargetId();
        String senderId=message.getSenderUserId();
        Conversation.ConversationType conversationType=message.getConversationType();


        // The language name is mapped to its index in LanguageJson's name list and then to a code;
        // a null result is handled below.
        String transResult=TranslateLanguage.translateApi(LanguageJson.getCode(LanguageJson.getLangName().indexOf(CommonConst.ReceiveMessageTranslationLanguage)), text).getTransResultConcat();
        // Example: an original sent at 5000 ms gets 6000 ms.
        long translateTime=message.getSentTime()+1000;

        // Stores the original message id with 0 before the insert; the success callback below
        // overwrites it with the inserted message's id.
        SqliteHelper.getInstance().insertFastTrans(message.getMessageId(),0);

        RongIMClient.ResultCallback callback=new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message insertedMessage) {
                // Refreshes the adapter when running inside MyConversationActivity, so the
                // inserted message appears.
                if(context instanceof MyConversationActivity){
                    ((MyConversationActivity)context).getFragment().getAdapter().notifyDataSetChanged();
                }
                SqliteHelper.getInstance().insertFastTrans(message.getMessageId(),insertedMessage.getMessageId());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        };
        // On failure only a toast with TranslateLanguage.ErrorMsg is shown; the row stored with 0
        // above stays.
        if(transResult==null){
            String tips=context.getString(R.string.transLangTransErr, TranslateLanguage.ErrorMsg);
            ToastUtil.showTipMessage(context,tips);
        }else {
            TransTextMessage transTextMessage = new TransTextMessage(transResult);
            // Keeps the translation on the same side as the original: outgoing for the user's own
            // message, and incoming with the original sender and received status otherwise.
            if (RongIM.getInstance().getCurrentUserId().equals(senderId)) {
                RongIM.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENT, transTextMessage, translateTime, callback);
            } else {
                RongIM.getInstance().insertIncomingMessage(conversationType, targetId, senderId, message.getReceivedStatus(), transTextMessage, message.getSentTime() + 1000, callback);
            }
        }
    }

}
