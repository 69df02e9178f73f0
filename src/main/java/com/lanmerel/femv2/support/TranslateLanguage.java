/*
 * Wraps two translation back ends behind blocking static calls. translate_p drives the SDK
 * Translator with language names, translate_api runs BaiduTransApi on a pool thread and parses its
 * JSON into a BaiduTranslateTextBean, and translate_api_batch runs YoudaoApiHttpBatchUtil's batch
 * request on a pool thread. Each private worker is static synchronized, so only one of them runs
 * at a time on the class lock; each clears a volatile flag, starts the work, waits on a lock
 * object for up to TransTimeout, then polls every 100 ms until the flag is set. Separately,
 * languageList holds display names looked up by index or substring, and languageNameList and
 * languageCodeList are filled together from LanguageJson.
 */
package com.lanmerel.femv2.support;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.net.http.YoudaoApiHttpBatchUtil;
import com.lanmerel.femv2.rongcloud.bean.BaiduTranslateTextBean;
import com.lanmerel.femv2.rongcloud.translation.LanguageJson;
import com.lanmerel.femv2.rongcloud.translation.api.BaiduTransApi;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.ydonlinetranslate.Translator;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;
import com.youdao.sdk.ydtranslate.TranslateParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslateLanguage {

    private static final String APPKEY = "YOUR_APP_KEY";
    private static final String AppSecret = "YOUR_APP_SECRET";
    /**
     * Source-language name used by the translate overloads; translate_p resolves it with
     * LanguageUtils.getLangByName.
     */
    public static final String DEF_FROM_LANG = "自动";
    /**
     * Source-language code used by the two-argument translateApi; it goes straight to
     * BaiduTransApi as a code, not a name.
     */
    public static final String DEF_FROM_LANG_AUTO_CODE = "auto";
    private static final String TAG = "TranslateLanguage";
    /**
     * Monitor for translate_p's wait/notify handshake with its listener.
     */
    private static final byte[] lockObject = new byte[0];
    /**
     * Shared by translate_api and translate_api_batch together with isNotifyApi; the two never
     * overlap because both are static synchronized on the class.
     */
    private static final byte[] lockObjectApi = new byte[0];
    /**
     * Set by a listener branch when the lookup ends; volatile so the polling loop sees it without
     * holding lockObject.
     */
    private static volatile boolean isNotify = false;
    private static volatile boolean isNotifyApi = false;
    private static final int DEF_TIMEOUT = 5 * 1000;   //默认等待超时毫秒数
    /**
     * Public and mutable; it bounds only the first wait, after which the worker keeps polling
     * every 100 ms until its flag is set.
     */
    public static int TransTimeout = DEF_TIMEOUT;     //等待超时
    /**
     * Display names searched by the index and substring lookups below; it can be replaced outright
     * or refilled in place.
     */
    public static List<String> languageList;
    /**
     * Filled together with languageCodeList by setLanguageList(), one entry in each per language
     * from LanguageJson.
     */
    public static List<String> languageNameList = new ArrayList<>();
    public static List<String> languageCodeList = new ArrayList<>();
    /**
     * Last result handed to translate_p's listener, or null after an error or an empty batch.
     */
    public static Translate TransResult;
    public static volatile StringBuilder apiTransResult; // 百度 api 转换的结果  用于联网翻译 拼接用的
    /**
     * Parsed response of the latest translate_api call; null when the request, parsing or
     * trans_result access failed.
     */
    public static volatile BaiduTranslateTextBean mTranslateTextBean;

    /**
     * Holds the error text from translate_p's onError, or the id argument from its batch onResult.
     */
    public static String ErrorMsg = "";

    /**
     * Stores the caller's list itself, so later changes made by either side are seen by both.
     */
    public static void setLanguageList(List<String> languageList){
        TranslateLanguage.languageList = languageList;
    }

    /**
     * A null array leaves the list untouched; otherwise an existing list is cleared and refilled
     * in place, so a list passed to the other overload is reused, and a new list sized to the
     * array is made only when none exists.
     */
    public static void setLanguageList(String[] languages){
        if(languages != null){
            if(languageList != null){
                languageList.clear();
            }
            if(languageList == null){
                languageList = new ArrayList<>(languages.length);
            }
            for(int i=0;i<languages.length;i++){
                languageList.add(languages[i]);
            }
        }
    }

    /**
     * Appends without clearing, so a second call duplicates every name and every code.
     */
    public static void setLanguageList(){
        languageNameList.addAll(LanguageJson.getLangName());
        languageCodeList.addAll(LanguageJson.getLangNameCode());
    }

    public static List<String> getLanguageListCode(){
        return languageCodeList;
    }

    public static List<String> getLanguageList(){
        return languageNameList;
    }


    /**
     * Source is DEF_FROM_LANG and target is 中文 or 英文 as chosen by getCurrentAppLang.
     */
    public static String translate(String strText){
        return  translate(getCurrentAppLang(), strText);
    }
    /**
     * 实现从自动  到指定 strToLang 的翻译
     * @param strToLang
     * @param strText
     * @return
     */
    public static String translate(String strToLang,String strText){
        return translate(DEF_FROM_LANG,strToLang,strText);
    }

    /**
     * 实现从 strFromLang 到指定 strToLang 的翻译
     * @param strFromLang
     * @param strText
     * @return
     */
    public static String translate(String strFromLang, String strToLang,String strText){
        return translate_p(strFromLang,strToLang,strText);
    }

    /**
     * 实现从自动  到指定 strToLang 的翻译
     * @param strToLang
     * @param strText
     * @return
     */
    public static BaiduTranslateTextBean translateApi(String strToLang, String strText){
        // Unlike the translate overloads, this path passes language codes rather than names.
        return translateApi(DEF_FROM_LANG_AUTO_CODE,strToLang,strText);
    }

    /**
     * 实现从 strFromLang 到指定 strToLang 的翻译
     * @param strFromLang
     * @param strToLang
     * @param strText
     * @return
     */
    public static BaiduTranslateTextBean translateApi(String strFromLang, String strToLang, String strText){
        return translate_api(strFromLang,strToLang,strText);
    }

    public static String getLanguageFromLangCode(String langCode){
        // Maps a code to the SDK's display name through Language.getLanguage.
        return Language.getLanguage(langCode).getName();
    }

    public static String translateApiByBatch(String strFromLang, String strToLang, String[] strText){
        // Returns the raw text given to onSuccess, or null when the batch yields nothing before
        // the flag is set.
        return translate_api_batch(strFromLang,strToLang,strText);
    }


    public static String getLanguageNameFromIndex(int langIndex){
        // Returns null for a missing or empty list or an index past the end; a negative index
        // reaches get, which throws.
        if(languageList == null || languageList.isEmpty() || langIndex >= languageList.size())
            return null;
        return languageList.get(langIndex);
    }

    public static String getLocalLanguageFromLangName(String mLang){
        if(languageList == null || languageList.isEmpty())
            return null;
        // First entry containing mLang as a substring wins; with the list ["中文", "英文"], "英"
        // returns "英文".
        for(int i=0;i<languageList.size();i++)
            if(languageList.get(i).contains(mLang))
                return languageList.get(i);
        return null;
    }

    /**
     * Same substring match, returning the index; 0 comes back for a match at the first entry and
     * also for no match or an empty list, so the two cases look alike.
     */
    public static int getLangIndexFromLangName(String mLang){
        if(languageList == null || languageList.isEmpty())
            return 0;
        for(int i=0;i<languageList.size();i++)
            if(languageList.get(i).contains(mLang))
                return i;
        return 0;
    }

    /**
     *
     * @param strFromLang
     * @param strToLang
     * @param strText
     * @return 翻译后的文本，返回null表示失败
     */
    private synchronized static String translate_p(String strFromLang, String strToLang,String strText) {
        // Names are resolved by the SDK; both languages and the text go into one lookup whose
        // listener stores its outcome in TransResult and sets isNotify.
        Language langFrom = LanguageUtils.getLangByName(strFromLang); //源语文语言
        Language langTo = LanguageUtils.getLangByName(strToLang);  //目的语言
        String ret = null;
        //创建一个查询请求
        TranslateParameters tps = new TranslateParameters.Builder()
                        .from(langFrom)
                        .to(langTo)
                        .build();
        Translator translator = Translator.getInstance(tps);
        // Cleared before the lookup so a flag left from the previous call cannot end this wait
        // early.
        isNotify = false;
        //使用译测r进行查询
        translator.lookup(strText,"requestId", new TranslateListener() { //异步回调方式

            @Override
            public void onError(TranslateErrorCode translateErrorCode, String errorMsg) {
                //翻译错误或网络异常
                TransResult = null;
                ErrorMsg = errorMsg;
                // The flag is set under the lock, so the waiter either sees it before waiting or
                // is woken by this notify.
                synchronized (lockObject){
                    isNotify = true;
                    lockObject.notify();
                }
            }

            @Override
            public void onResult(Translate result, String input, String query) {
                //查询翻译正确，result//为返回结果
                TransResult = result;
                synchronized (lockObject){
                    isNotify = true;
                    lockObject.notify();
                }
            }

            @Override
            public void onResult(List<Translate> result, List<String> doc, List<TranslateErrorCode> arg2, String id) {
                //批量查询翻译结果，取第一条作为结果
                ErrorMsg = id;
                try {
                    TransResult = result.get(0);
                }catch (Exception e){
                    e.printStackTrace();
                    TransResult = null;
                }
                synchronized (lockObject){
                    isNotify = true;
                    lockObject.notify();
                }

            }
        });
        try {//阻塞
            // Waits up to TransTimeout for a notify unless a listener branch has already set
            // isNotify (cleared before the lookup started), then polls every 100 ms until one has.
            synchronized (lockObject){
                if (!isNotify) lockObject.wait(TransTimeout);
            }
            while(!isNotify){
                Thread.sleep(100);
            }
            // getTranslations().get(0) throws on an empty list; the catch below then leaves ret
            // null.
            if(null != TransResult){
                ret = TransResult.getTranslations().get(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    private synchronized static BaiduTranslateTextBean translate_api(final String fromLangCode, final String toLangCode,final String translate_content){
        // Both are reset before the task is queued, so a bean or flag left by the previous call is
        // never returned.
        mTranslateTextBean = null;
        isNotifyApi = false;
        // The request and parsing run on a pool thread; the finally sets the flag after success or
        // exception, so the caller's poll ends either way.
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = BaiduTransApi.getInstance().getTransResult(translate_content,fromLangCode,toLangCode);
                    mTranslateTextBean = new Gson().fromJson(result,BaiduTranslateTextBean.class);
                    // Several sentences are joined with "\n" after each; for example, dst "A" and
                    // "B" give "A\nB\n". An empty or missing trans_result throws, and the catch
                    // clears the bean, so null is returned.
                    if(mTranslateTextBean.getTrans_result().size()>1){
                        // 需要判断是否存在多个句子  如果有多个句子 需要拼接一下
                        apiTransResult = new StringBuilder();
                        for(int i=0;i<mTranslateTextBean.getTrans_result().size();i++){
                            apiTransResult.append(mTranslateTextBean.getTrans_result().get(i).getDst());
                            apiTransResult.append("\n");
                        }

                        mTranslateTextBean.setTransResultConcat(apiTransResult.toString());
                    }else {
                        // A single sentence's dst is used as is, with no trailing newline.
                        mTranslateTextBean.setTransResultConcat(mTranslateTextBean.getTrans_result().get(0).getDst());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mTranslateTextBean = null;
                } finally {
                    synchronized (lockObjectApi){
                        isNotifyApi = true;
                        lockObjectApi.notify();
                    }
                }
            }
        });
        try {
            synchronized (lockObjectApi) {
                if (!isNotifyApi) lockObjectApi.wait(TransTimeout);
            }
            while(!isNotifyApi) {
                Thread.sleep(100);
            }
            if(null == mTranslateTextBean)
                return null;
            return mTranslateTextBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Cleared after every call, so apiTransResult holds text only while the pool task
            // builds it; the returned bean already carries the joined string.
            apiTransResult = null;
        }
    }

    /**
     * 构造请求参数
     * @param paramsMap
     * @return
     */
    private static Map<String, String[]> createRequestParams(String paramsMap,String strFromLang,String strToLang) {
        String translate_query = paramsMap;
        String translate_from = strFromLang;
        String translate_to = strToLang;
        String translate_vocabId = "requestId";
        // Returns an anonymous HashMap subclass filled by an instance initializer; each key maps
        // to a one-element array, e.g. q to {paramsMap}, and vocabId is always "requestId".
        return new HashMap<String, String[]>() {
            {
                put("q", new String[]{translate_query});
                put("from", new String[]{translate_from});
                put("to", new String[]{translate_to});
                put("vocabId", new String[]{translate_vocabId});
            }};
    }

    //获取当前语言
    private static String getCurrentAppLang(){
        // Any language number other than LANGUAGE_NO_CHINA maps to English.
        if(LanguageChange.LANGUAGE_NO_CHINA == LanguageChange.getLanguageNO()){
            return "中文";
        }else {
            return "英文";
        }
    }

    // 处理批量翻译 http 请求
    private synchronized static String translate_api_batch(String strFromLang, String strToLang,String[] strText){
        // One-element array so the anonymous callback can write a value that this method reads
        // after the wait.
        final String[] transResult = {null}; // 保存批量翻译后的结果
        isNotifyApi = false;
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The finally sets the flag once this call returns, so transResult[0] is seen
                    // only if onSuccess has run by then.
                    YoudaoApiHttpBatchUtil.translate_api_batch(strFromLang, strToLang, strText, new YoudaoApiHttpBatchUtil.CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            transResult[0] = result;
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (lockObjectApi){
                        isNotifyApi = true;
                        lockObjectApi.notify();
                    }
                }
            }
        });

        try {
            synchronized (lockObjectApi) {
                if (!isNotifyApi) lockObjectApi.wait(TransTimeout);
            }
            while(!isNotifyApi) {
                Thread.sleep(100);
            }
            // An empty string counts as no result and gives null.
            if(!TextUtils.isEmpty(transResult[0]))
                return transResult[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
