/*
 * Translates received text messages in the background and writes the result into a row of the
 * conversation list. processUntranslatedMessage stops when the receive-translation switch is off,
 * when the content is not a TextMessage, or when the expansion already holds a translation for the
 * chosen language. Otherwise submitTranslationIfNeeded queues a job on a three-thread pool, keyed
 * by row position so the same position is not queued twice. The result callback posts back to the
 * UI thread, fills the translation views and asks the adapter to refresh that row. The manager is
 * a lazily created singleton, and shutdown tears it down.
 */
package com.lanmerel.femv2.rongcloud.translation;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.common.CommonConst;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.bean.TranslationInfo;

import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 翻译管理器 - 异步版本
 * 用于处理消息内嵌的翻译逻辑
 */
public class TranslationManager {
    private static final String TAG = "TranslationManager";

    /**
     * The field is volatile so that double-checked locking publishes a fully constructed instance
     * to other threads.
     */
    private static volatile TranslationManager instance;
    private final ExecutorService executorService;
    private final Set<Integer> pendingTranslations;

    private TranslationManager() {
        // 创建固定大小的线程池
        executorService = Executors.newFixedThreadPool(3); // 限制并发翻译数
        // A concurrent set is needed because positions are added on the calling thread and removed
        // on pool threads.
        pendingTranslations = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    public static TranslationManager getInstance() {
        if (instance == null) {
            synchronized (TranslationManager.class) {
                if (instance == null) {
                    instance = new TranslationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 处理未翻译的消息 - 异步版本
     */
    public void processUntranslatedMessage(UiMessage uiMessage, ViewHolder holder,TextView textView, TextView tv_translate_from, TextView tv_translation_result, int position) {
        if (uiMessage == null || uiMessage.getMessage() == null) {
            return;
        }

        if (!CommonConst.enableReceiveTranslationSwitch){
            return;
        }
        Message message = uiMessage.getMessage();
        if (!(message.getContent() instanceof TextMessage)) {
            return;
        }
        // A message with no expansion yields an empty map rather than null, so it goes straight to
        // translation.
        Map<String, TranslationInfo> translatedInfo = TranslationExtractor.extractTranslationInfo(message.getExpansion());

        if (translatedInfo == null || translatedInfo.isEmpty()){
            submitTranslationIfNeeded(uiMessage, holder,textView, tv_translate_from, tv_translation_result, position);
            return;
        }
        // For example, if the chosen language maps to zh-Hans and the expansion holds
        // translatedText_zh-Hans, the loop finds the key and returns. An expansion that holds only
        // en is still translated. If the lookup fails, the code is "" and never matches.
        String currentCode = getCurrentLanguageCode();
        Set<String> keys = translatedInfo.keySet();
        for (String key:keys){
            if (key.equals(currentCode)){
                //已经翻译过，不再翻译
                return;
            }
        }
        submitTranslationIfNeeded(uiMessage, holder,textView, tv_translate_from, tv_translation_result, position);
    }



    private void submitTranslationIfNeeded(UiMessage uiMessage,ViewHolder holder, TextView textView,  TextView tv_translate_from, TextView tv_translation_result, int position) {
        try {
            uiMessage.getMessage().getMessageId();

            // 检查是否已经在翻译队列中
            if (pendingTranslations.contains(position)) {
                return;
            }

            // 添加到待处理集合
            pendingTranslations.add(position);

            // 在后台线程提交翻译
            executorService.submit(() -> {
                // The finally block frees the position once translatedReceiveMessage returns or
                // throws, so the same position can be submitted again.
                try {
                    // 调用融云的 translatedReceiveMessage 方法
                    RongCloudWrapper.getInstance().translatedReceiveMessage(uiMessage.getMessage(), position, new TranslationCallback() {
                        @Override
                        public void onSuccess(int position, String fromLanguage, String fromText, String realText) {
                            // Posting through textView runs the view updates on the UI thread.
                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Views are touched only on the UI thread, and only while
                                    // the reused row still shows this message; the rebind below
                                    // shows it in any case.
                                    if (!TextUtils.isEmpty(realText) && fromText.contentEquals(textView.getText())) {
                                        tv_translation_result.setText(realText);
                                        tv_translation_result.setVisibility(View.VISIBLE);
                                        ((ConstraintLayout)tv_translate_from.getParent()).setVisibility(View.VISIBLE);
                                        tv_translate_from.setText(fromLanguage);
                                    }
                                    // The adapter refresh happens only when the holder's context
                                    // is a MyConversationActivity; other hosts get only the direct
                                    // view updates.
                                    if (holder.getContext() instanceof MyConversationActivity){
                                        ((MyConversationActivity) holder.getContext()).getFragment().getAdapter().notifyItemChanged(position);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail() {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 从待处理集合中移除
                    pendingTranslations.remove(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 获取当前语言代码
     */
    private String getCurrentLanguageCode() {
        try {
            // A saved language name that is not in the display list makes the lookup throw
            // IndexOutOfBoundsException, and the catch turns that into "".
            return LanguageJson.getCurrentCodeByLanguage(CommonConst.ReceiveMessageTranslationLanguage);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private SpannableStringBuilder parseContent(String text) {
        // 处理换行符
        if (!TextUtils.isEmpty(text)) {
            // Html.fromHtml drops plain newlines, so they are turned into <br> first to keep the
            // line breaks.
            text = text.replace("\n", "<br>");
        }
        // 处理超链接
        Spanned spanned =Html.fromHtml(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        builder.setSpan(new UnderlineSpan(), 0, 0, Spanned.SPAN_PARAGRAPH);
        return builder;
    }

    /**
     * 清理资源
     */
    public void shutdown() {

        // shutdown lets running jobs finish but accepts no new ones. Clearing instance makes the
        // next getInstance build a fresh manager with a new pool.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        pendingTranslations.clear();
        instance = null;
    }

}
