/*
 * Activity that translates text between two edit boxes, A and B, and hands chosen text back to the
 * caller as its result. onCreate loads the language names, restores the last target index, builds
 * a two-column language picker and, when the launching intent carries a message, puts it in box A
 * and translates it into box B at once. The transA2B and transB2A buttons set editTextDes and then
 * run exeTransLanguage, which calls TranslateLanguage.translateApi and writes the result into
 * editTextDes on the UI thread. The send methods put the text and tagId into the intent and finish
 * with RESULT_OK. Network callbacks show or hide a banner.
 */
package com.lanmerel.femv2.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.INetStateInterface;
import com.lanmerel.femv2.rongcloud.bean.BaiduTranslateTextBean;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.TranslateLanguage;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.indicator.CircleIndicator;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.ydtranslate.Translate;

import java.util.List;

/**
 * 翻译界面
 */
public class TransLangActivity extends BaseActivity implements INetStateInterface {
    /**
     * Used as the log tag in getSrcTransViewContent.
     */
    private static final String TAG = TransLangActivity.class.getSimpleName();
    /**
     * Type codes passed to send() to choose which box, or both, is returned.
     */
    private final static int SEND_A = 0; // 发送A框数据

    private final static int SEND_B = 1; // 发送B框数据

    private final static int SEND_AB = 2; // 发送AB框数据

    /**
     * True only while exeTransLanguage runs; netDisconnected reads it to decide whether to show
     * the network error dialog.
     */
    private boolean isTransfing; // 正在翻译
    /**
     * The dialog currently on screen; showLoadingDlg and showNetErrorDlg replace it, and
     * dismissDlg closes it.
     */
    private Dialog mDlg;
    /**
     * Indexes into mLangCode for the source (A) and target (B) languages; only lastBIndex is
     * persisted.
     */
    private int lastAIndex, lastBIndex;
    /**
     * Display names; entry i matches entry i of TranslateLanguage.getLanguageListCode(), which
     * holds the code sent to the API.
     */
    private List<String> mLangCode;

    /**
     * Set by the focus listeners of boxes A and B, so it stays null until one of them gains focus;
     * hiddenKeyboard clears its focus.
     */
    private EditText currentFocusEdit;
    private EditText editTextA;
    private EditText editTextB;
    /**
     * Box that receives the next translation result; every caller sets it before exeTransLanguage
     * runs.
     */
    private EditText editTextDes;
    private TextView textViewA;
    private TextView textViewB;
    private TextView netStateText;
    /**
     * Copied from TranslateLanguage.TransResult after each call; its from and to codes are used to
     * update the picker.
     */
    private Translate translateInfo;
    private boolean isNetAvailable;
    /**
     * Taken from the launching intent and returned unchanged with the result.
     */
    private String tagId;
    private OptionsPickerView mLanguageOptions;

    /**
     * Intent extra key used both for the incoming text and for the returned text.
     */
    public static final String TRANS_ARG_MSG = "trans_arg_msg";
    public static final String TRANS_ARG_TAG_ID = "trans_arg_tag_id";
    /**
     * Shared-data key under which lastBIndex is stored.
     */
    private static final String LAST_DES_INDEX_KEY = "trans_receive_last_des_index_key";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTransfing = false;
        // Initial snapshot only; the network callbacks keep it current afterwards.
        isNetAvailable = AppContext.getNetWorkStatus() != AppContext.NET_NONE;
        // Leaving through back or goback therefore reports RESULT_CANCELED; only send() replaces
        // it with RESULT_OK.
        setResult(RESULT_CANCELED);

        mLangCode = TranslateLanguage.getLanguageList();
        // -1 is the sentinel for no stored index.
        lastBIndex = SharedDataManager.crop().getSharedData(this).get(LAST_DES_INDEX_KEY, -1);

        if (-1 == lastBIndex) {
            lastBIndex = LanguageChange.getLanguageNO() == LanguageChange.LANGUAGE_NO_CHINA ? 4 : 1;
        }
        // The stored index is the one picked last, wrapped to the list size. With no stored value,
        // the default depends on the app language number (4 when it is LANGUAGE_NO_CHINA,
        // otherwise 1).
        lastBIndex = lastBIndex % mLangCode.size();
        // The source column always starts at the first entry, because only the target index is
        // saved.
        lastAIndex = 0;

        setContentView(R.layout.activity_trans_lang);
        netStateText = findViewById(R.id.netStateView);
        // The banner is visible only when there is no network.
        if (AppContext.getNetWorkStatus() != AppContext.NET_NONE) {
            netStateText.setVisibility(View.GONE);
        } else {
            netStateText.setVisibility(View.VISIBLE);
        }

        editTextA = findViewById(R.id.editTextA);
        editTextA.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusEdit = editTextA;
                }
            }
        });

        editTextB = findViewById(R.id.editTextB);
        editTextB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusEdit = editTextB;
                }
            }
        });

        textViewA = findViewById(R.id.aLangTextView);
        textViewB = findViewById(R.id.bLangTextView);


        // Label A is built with the langSelDown format and label B with langSelUp.
        textViewA.setText(getLangAText(mLangCode.get(0)));
        textViewB.setText(getLangBText(mLangCode.get(lastBIndex)));

        // Must run after both indexes are set, because initPickView preselects them.
        initPickView();

        // Registers this activity so that netDisconnected and netConnected can update the banner.
        AppContext.addNetStateListener(this);

        // Without an intent, nothing is translated and tagId stays null.
        if (null == getIntent()) return;

        String text = getIntent().getStringExtra(TRANS_ARG_MSG);
        tagId = getIntent().getStringExtra(TRANS_ARG_TAG_ID);

        if (text != null) {
            editTextA.setText(text);
            // editTextDes must be set before exeTransLanguage, since the result is written there.
            editTextDes = editTextB;
            // Goes through the two-argument overload, which passes "自动" as the from value.
            exeTransLanguage(textLang2transLang(mLangCode.get(lastBIndex)), text);
        }
    }

    /**
     * Reads the chosen box or boxes and shows a toast and returns if any required text is empty;
     * otherwise it returns the text. With SEND_AB, A "hi" and B "你好" give "hi\r\n你好".
     */
    public void send(int type) {
        String txt = "";

        switch (type) {
            case SEND_A:
                txt = editTextA.getText().toString();
                if (StringUtils.isEmpty(txt)) {
                    ToastUtil.showTipMessage(this, getString(R.string.transSendDataCannotBeNull));
                    return;
                }
                break;

            case SEND_B:
                txt = editTextB.getText().toString();
                if (StringUtils.isEmpty(txt)) {
                    ToastUtil.showTipMessage(this, getString(R.string.transSendDataCannotBeNull));
                    return;
                }
                break;

            case SEND_AB:
                String textA = editTextA.getText().toString();
                String textB = editTextB.getText().toString();
                if (StringUtils.isEmpty(textA) || StringUtils.isEmpty(textB)) {
                    ToastUtil.showTipMessage(this, getString(R.string.transSendABDataCannotBeNull));
                    return;
                } else {
                    txt = String.format("%s\r\n%s", editTextA.getText().toString(), editTextB.getText().toString());
                }
                break;


        }

        // Reuses the launching intent so that its other extras travel back too; a new Intent is
        // made only when there is none.
        Intent intent = getIntent();
        if (null == intent) {
            intent = new Intent();
        }

        intent.putExtra(TRANS_ARG_MSG, txt);
        intent.putExtra(TRANS_ARG_TAG_ID, tagId);
        setResult(RESULT_OK, intent);

        finish();
    }

    public void sendA(View v) {
        // Hides the keyboard first, then checks emptiness with its own message (sendDataIsNull)
        // before send() checks again.
        hiddenKeyboard();
        if (StringUtils.isEmpty(editTextA.getText().toString())) {
            ToastUtil.showTipMessage(this, getString(R.string.sendDataIsNull));
        } else {
            send(SEND_A);
        }
    }

    public void sendB(View v) {
        send(SEND_B);
    }

    public void sendAB(View v) {
        send(SEND_AB);
    }


    private String textLang2transLang(String txt) {
        if (txt.contains("(")) {
            txt.substring(0, txt.indexOf('('));
        }

        return txt;
    }

    public void clearA(View v) {
        if (editTextA != null) {
            editTextA.setText("");
        }
    }

    public void clearB(View v) {
        if (editTextB != null) {
            editTextB.setText("");
        }
    }

    public void goback(View v) {
        finish();
    }

    /**
     * A按钮
     *
     * @param v
     */
    public void selectALanguage(View v) {
        // Both buttons open the same picker, which holds both columns.
        showSelectLanguageView();
    }

    /**
     * B按钮
     *
     * @param v
     */
    public void selectBLanguage(View v) {
        showSelectLanguageView();
    }

    private void showSelectLanguageView() {
        try {
            // Hides the keyboard so it does not cover the picker; the catch also covers
            // mLanguageOptions being null if initPickView failed.
            hiddenKeyboard();
            mLanguageOptions.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将A框的文字翻译到B框中
     *
     * @param view
     */
    public void transA2B(View view) {
        // The target is the language at lastBIndex.
        editTextDes = editTextB;
        trans(mLangCode.get(lastBIndex), editTextA.getText().toString());
    }


    /**
     * 将B框的文字翻译到A框中
     *
     * @param view
     */
    public void transB2A(View view) {
        // Label A is empty when getLangAText was given an empty name; in that case nothing is
        // translated.
        if (TextUtils.isEmpty(textViewA.getText().toString())) {
            return;
        }
        editTextDes = editTextA;
        trans(mLangCode.get(lastAIndex), editTextB.getText().toString());
    }

    private void trans(String lang, String text) {
        // An empty source text only shows a toast, so no request is made and editTextDes keeps its
        // old content.
        if (StringUtils.isEmpty(text)) {
            ToastUtil.showTipMessage(this, getString(R.string.transLangTransNull));
            return;
        }

        exeTransLanguage(lang, text);
    }

    private void initPickView() {
        try {


            // Runs when the user confirms: it stores both indexes, refreshes both labels and saves
            // the target index. It has no equality check of its own.
            mLanguageOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int optionsA, int optionsB, int options3, View v) {
                    lastAIndex = optionsA;
                    lastBIndex = optionsB;
                    textViewA.setText(getLangAText(mLangCode.get(optionsA)));
                    textViewB.setText(getLangBText(mLangCode.get(optionsB)));
                    SharedDataManager.crop().getSharedData(TransLangActivity.this).put(LAST_DES_INDEX_KEY, lastBIndex);
                }
            }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                @Override
                public void onOptionsSelectChanged(int optionsA, int optionsB, int options3) {
                    // Fires while the wheels move. Equal columns are rejected by snapping back:
                    // with A=0 and B=4, scrolling B to 0 shows langSelectErr and resets the picker
                    // to (0,4).
                    if (optionsA == optionsB) {
                        ToastUtil.showTipMessage(TransLangActivity.this, getString(R.string.langSelectErr));
                        mLanguageOptions.setSelectOptions(lastAIndex, lastBIndex);
                        return;
                    }
                    lastAIndex = optionsA;
                    lastBIndex = optionsB;
                    textViewA.setText(getLangAText(mLangCode.get(optionsA)));
                    textViewB.setText(getLangBText(mLangCode.get(optionsB)));
                    SharedDataManager.crop().getSharedData(TransLangActivity.this).put(LAST_DES_INDEX_KEY, lastBIndex);
                }
            }).setLayoutRes(R.layout.pickerview_custom_options_2, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    // The null check is needed because mLanguageOptions is assigned only after
                    // build() returns.
                    if (null != mLanguageOptions)
                        mLanguageOptions.returnData();
                }
            }).build();

            // The same list is used for both columns, so any language can be either source or
            // target.
            mLanguageOptions.setNPicker(mLangCode, mLangCode, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try, so it preselects the starting indexes.
        mLanguageOptions.setSelectOptions(lastAIndex, lastBIndex);
    }

    private String getLangAText(String lang) {
        // An empty or null name gives an empty label, which transB2A treats as no source language.
        if (StringUtils.isEmpty(lang)) return "";

        return getString(R.string.langSelDown, lang);
    }

    private String getLangBText(String lang) {
        if (StringUtils.isEmpty(lang)) return "";
        return getString(R.string.langSelUp, lang);
    }


    /**
     * 显示网络不可用
     */
    private void showNetErrorDlg() {
        // Both the dismissal and the new dialog are posted to the UI thread in this order, so the
        // old dialog closes before the new one is created.
        dismissDlg();
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDlg dlg = new AlertDlg(TransLangActivity.this);
                dlg.setMsg(getString(R.string.networkunavailable));
                mDlg = dlg;
                mDlg.show();
            }
        });
    }

    /**
     * 显示正在翻译
     */
    private void showLoadingDlg() {
        dismissDlg();
        runOnUiThread(new Runnable() {
            public void run() {
                CircleIndicator dlg = new CircleIndicator(TransLangActivity.this);
                // Not cancelable, so the loading indicator cannot be closed with back while a
                // translation runs.
                dlg.setCancelable(false);

                mDlg = dlg;
                mDlg.show();
            }
        });
    }

    /**
     * 信息解析完成，关闭正在翻译
     */
    private void dismissDlg() {
        // Posted to the UI thread so any thread can call it; the isShowing check makes repeated
        // calls harmless.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mDlg != null && mDlg.isShowing()) {
                    mDlg.dismiss();
                }
            }
        });
    }


    private void exeTransLanguage(final String lang, final String sourceInfo) {
        // Only the three-argument form does the work.
        exeTransLanguage("自动", lang, sourceInfo);
    }

    /**
     * Maps the name to its index and then to the API code, calls translateApi on the calling
     * thread and joins the result segments. A null bean gives a null result, which shows
     * transLangTransErr with TranslateLanguage.ErrorMsg.
     */
    private void exeTransLanguage(final String from, final String lang, final String sourceInfo) {
        showLoadingDlg();
        isTransfing = true;
        // lang must be one of the mLangCode names; an index of -1 would make the get below throw.
        int index = mLangCode.indexOf(lang);
        String destinationInfo = "";
        String code = TranslateLanguage.getLanguageListCode().get(index);
        BaiduTranslateTextBean transBean = TranslateLanguage.translateApi(code, sourceInfo);
        destinationInfo = transBean != null ? transBean.getTransResultConcat() : null;
        // Read right after the call; this static field holds the detected from and to codes used
        // below.
        translateInfo = TranslateLanguage.TransResult;

        final String transString = destinationInfo;
        isTransfing = false;
        dismissDlg();

        runOnUiThread(new Runnable() {
            public void run() {
                if (transString != null) {
                    editTextDes.setText(transString);
                    // Only when label A is empty: it fills label A from the detected source
                    // language and moves the picker to the detected from and to indexes.
                    // lastAIndex is updated but lastBIndex is not.
                    if (StringUtils.isEmpty(textViewA.getText().toString())) {
                        textViewA.setText(getLangAText(TranslateLanguage.getLocalLanguageFromLangName(TranslateLanguage.getLanguageFromLangCode(translateInfo.getFrom()))));
                        String fromStr = Language.getLanguage(translateInfo.getFrom()).getName();
                        String toStr = Language.getLanguage(translateInfo.getTo()).getName();
                        int fromIndex = TranslateLanguage.getLangIndexFromLangName(fromStr);
                        int toIndex = TranslateLanguage.getLangIndexFromLangName(toStr);
                        mLanguageOptions.setSelectOptions(fromIndex, toIndex);
                        lastAIndex = fromIndex;

                    }
                } else {
                    ToastUtil.showTipMessage(TransLangActivity.this, getString(R.string.transLangTransErr, TranslateLanguage.ErrorMsg));
                }
            }
        });

    }

    /**
     * Returns the text of the EditText with this id, or "" if the lookup or the cast throws.
     */
    private String getSrcTransViewContent(int viewId) {
        String allText = "";
        try {
            EditText resultLabel = (EditText) findViewById(viewId);
            allText = resultLabel.getText().toString();
        } catch (Exception e) {
            Log.e(TAG, "setContent:" + e.getLocalizedMessage());
            return "";
        }

        return allText;
    }

    private void hiddenKeyboard() {
        try {
            // Clearing focus first keeps the soft keyboard from coming back to that box.
            currentFocusEdit.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides only when the input method is active and a focused view with a window token
            // exists.
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void netDisconnected() {
        // Re-reads the status instead of assuming the connection is gone.
        isNetAvailable = AppContext.getNetWorkStatus() != AppContext.NET_NONE;
        if (!isNetAvailable) {
            // Posted because the view may only be changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (netStateText != null) {
                        netStateText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The error dialog appears only if a translation is under way.
        if (isTransfing && !isNetAvailable) {
            showNetErrorDlg();
        }

    }

    @Override
    public void netConnected(String wifiName, String mac, String bssid) {
        // Sets the flag without re-reading the status, unlike netDisconnected.
        isNetAvailable = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (netStateText != null) {
                    netStateText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void netConnected() {
        // This variant changes the view directly rather than posting to the UI thread.
        if (netStateText != null) {
            netStateText.setVisibility(View.GONE);
        }
    }
}
