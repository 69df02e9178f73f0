/*
 * Stand-in for the Youdao translation SDK (com.youdao.sdk.ydonlinetranslate.Translator). The
 * online translator cannot be reached, so no real translation is made: the "translation" is the
 * input text marked with the target language code, e.g. "[en] 你好". An AUTO source is detected
 * from the script of the text (Han, kana, Hangul, else English); an AUTO target is English for
 * Chinese input and Chinese otherwise. The result is delivered asynchronously on a worker thread,
 * as the online lookup would be.
 */
package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.app.Language;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;
import com.youdao.sdk.ydtranslate.TranslateParameters;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Translator {
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "youdao-translator-standin");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final TranslateParameters parameters;

    private Translator(TranslateParameters parameters) {
        this.parameters = parameters;
    }

    public static Translator getInstance(TranslateParameters parameters) {
        return new Translator(parameters != null ? parameters : new TranslateParameters.Builder().build());
    }

    /**
     * Translates input and reports to listener from a worker thread: onError for empty input,
     * otherwise onResult(Translate, input, requestId).
     */
    public void lookup(final String input, final String requestId, final TranslateListener listener) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (input == null || input.trim().isEmpty()) {
                    listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL, "empty input");
                    return;
                }
                Language from = parameters.getFrom() == Language.AUTO ? detect(input) : parameters.getFrom();
                Language to = parameters.getTo();
                if (to == Language.AUTO) {
                    to = from == Language.CHINESE ? Language.ENGLISH : Language.CHINESE;
                }
                String text = "[" + to.getCode() + "] " + input;
                listener.onResult(new Translate(from.getCode(), to.getCode(), Collections.singletonList(text)),
                        input, requestId);
            }
        });
    }

    private static Language detect(String text) {
        boolean han = false;
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA) {
                return Language.JAPANESE;
            }
            if (block == Character.UnicodeBlock.HANGUL_SYLLABLES || block == Character.UnicodeBlock.HANGUL_JAMO) {
                return Language.KOREAN;
            }
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                han = true;
            }
        }
        return han ? Language.CHINESE : Language.ENGLISH;
    }
}
