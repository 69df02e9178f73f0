/*
 * Extends the IM kit's conversation screen with a translation flow for outgoing text and a
 * translation settings dialog for each conversation. onCreate reads the target, conversation type
 * and optional device name from the arguments, then loads settings: the receive side comes from
 * shared data and is published to static CommonConst fields, and the send side comes from a SQLite
 * row keyed by target id. onViewCreated wires the views. A radio group picks original, translated
 * or bilingual sending, and typing starts a background translation whose result is posted to a
 * preview field. A request counter makes sure only the newest translation result is shown. Sends
 * go through sendMsg, which picks the text by role and mode, while the settings dialog holds edits
 * in a map until Finish applies and saves them.
 */
package com.lanmerel.femv2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.CommonConst;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.BaiduTranslateTextBean;
import com.lanmerel.femv2.rongcloud.callback.LanguageOptionsCallback;
import com.lanmerel.femv2.rongcloud.translation.LanguageJson;
import com.lanmerel.femv2.rongcloud.viewModel.MyMessageViewModel;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.TranslateLanguage;
import com.lanmerel.femv2.ui.dlg.CustomWindowDialog;
import com.lanmerel.femv2.ui.dlg.InputDlg;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.SharedDataManager;

import io.rong.imkit.IMCenter;
import io.rong.imkit.MessageInterceptor;
import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.ConversationFragment;
import io.rong.imkit.conversation.MessageListAdapter;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.feature.mention.RongMentionManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.StatusBarUtil;
import io.rong.imkit.widget.switchbutton.SwitchButton;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the extension's send button, the toggle icon in the
 * host activity and the target-language label, and onClick dispatches on the view id.
 */
public class MyRongConversationFragment extends ConversationFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = MyRongConversationFragment.class.getSimpleName();
    private TextView tvClickSelectLanguage, tvLeftTranslation;
    private EditText etTranslation;
    private RadioGroup rgSendMode;
    /**
     * Fallback index into the language lists, used when the device locale has no match and as the
     * send target when no settings row exists for the target.
     */
    private static final int DEFAULT_LANGUAGE_INDEX = 0; /* 默认语言 */
    /**
     * Stays -1 until onCreate reads the login role. It is compared against the regular-user value
     * to hide the translation UI and to force sending of the original text.
     */
    private int mAccountRole = -1;
    /* 发送语言选项 */
    private String[] mSendLangModeOptions;

    /* 记录用户在输入框输入的字符串 */
    private String mEditTextString;
    /**
     * 会话目标ID
     */
    private String mTargetId;
    private RongExtension mRongExtension;
    private RelativeLayout rlNewTranslationLayout;
    /**
     * 界面上的翻译和发送按钮
     */
    private View mTransAndSendView;
    /**
     * 所有语种列表选项, display name
     */
    private String[] mLangOptions;

    /* 所有语种名称列表 */
    private List<String> mLangCodeList;
    /**
     * 使用RadioButton对应的 上一次选择的语言的position
     */
    private int mReceiveTransLastDesIndex;
    /* 发送原始信息的语言 */
    private int mCurrentSendOriginalLanguageIndex;
    /**
     * Index of the send translation target language. It is used with both mLangCodeList.get and
     * LanguageJson.getCode, so those two lists must share the same order.
     */
    private int mSendTransLastDesIndex;
    /* 单聊和群聊 */
    private Conversation.ConversationType mConversationType;
    /* 发送模式：原文、译文或双语 */
    private int mSendLangModeType;
    private CustomWindowDialog mCustomWindowDialog;
    /**
     * Staging area for the settings dialog, keyed by TranslationSettingsForm values. It is seeded
     * when the dialog opens and updated by the dialog's controls. Its values reach the fields only
     * in applyTranslationSettings, and it is cleared each time the dialog is rebuilt so that
     * choices from a cancelled dialog do not carry over.
     */
    private final Map<Integer, Object> translationSettingsFormMap = new HashMap<>();

    /* 翻译源语言: 当前发出原始信息的语言 */
    private String currentSendOriginalLanguage;
    /* 翻译目标语言: 发送信息翻译的语言 */
    private String sendTranslationTargetLanguage;
    /**
     * Optional "device" argument; when it is non-empty, onViewCreated sends a message naming it.
     */
    private String mDeviceName;
    /* 最近一次翻译请求的序号，仅在UI线程读写 */
    private int mTranslationRequestId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(requireActivity(), Color.BLACK);

        // requireArguments throws if the fragment has no arguments. A missing "conversation" value
        // fails on toUpperCase, and a name outside the enum fails in valueOf, so for example
        // "group" becomes GROUP.
        Bundle bundle = requireArguments();
        mTargetId = bundle.getString("targetId");
        mConversationType = Conversation.ConversationType.valueOf(bundle.getString("conversation").toUpperCase(Locale.ROOT));
        mDeviceName = bundle.getString("device");
        mLangOptions = requireContext().getResources().getStringArray(R.array.trans_support_languages_des);
        mSendLangModeOptions = requireContext().getResources().getStringArray(R.array.send_language_mode);
        mLangCodeList = LanguageJson.getLangName();
        mAccountRole = UserLoginManager.getInstance().getLoginInfo().getRole();
        // Runs before any view exists so that initViews can show sendTranslationTargetLanguage and
        // setupListeners can check the stored send mode.
        loadTranslationSettings();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ViewModelProvider(this).get(MyMessageViewModel.class);
        // Order matters here: initViews fills the view fields that setupListeners and the later
        // setup methods dereference.
        initViews(view);
        setupListeners(view);
        loadUserTranslationSettings();
        setupInputTextWatcher();
        setupLanguageOptionPicker();
        setupTransAndSendClick();
        setupSoftInputListener();

        // Runs each time the view is created with a non-empty device argument, so a recreated view
        // sends the device message again.
        if (!TextUtils.isEmpty(mDeviceName)) {
            sendDeviceNumberMsg(mDeviceName);
        }
    }

    /**
     * The toggle icon is looked up in the host activity's layout, not in this fragment's view, so
     * that layout must contain R.id.iv_transfer. The kit's send button gets this fragment as its
     * click listener, which replaces any listener it had, so sends go through sendMsg.
     */
    private void initViews(final @NonNull View view) {
        mRongExtension = getRongExtension();
        if (mRongExtension != null) {
            mRongExtension.setVisibility(View.VISIBLE);
            Button mSendBtn = mRongExtension.findViewById(R.id.input_panel_send_btn);
            mSendBtn.setOnClickListener(this);
        }
        mTransAndSendView = view.findViewById(R.id.trans_send);
        mLangOptionView = view.findViewById(R.id.langOptionView);
        ImageView toggleTransView = requireActivity().findViewById(R.id.iv_transfer);
        toggleTransView.setVisibility(View.VISIBLE);
        toggleTransView.setOnClickListener(this);

        rlNewTranslationLayout = view.findViewById(R.id.rl_new_translation_layout);
        tvClickSelectLanguage = view.findViewById(R.id.tv_click_selected_language);
        tvLeftTranslation = view.findViewById(R.id.tv_left_translation);
        etTranslation = view.findViewById(R.id.et_translation);
        rgSendMode = view.findViewById(R.id.rg_send_mode);
        boolean isRegularUser = (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue());
        // Regular users never see the translation panel; sendMsg also sends their text as the
        // original.
        rlNewTranslationLayout.setVisibility(isRegularUser ? View.GONE : View.VISIBLE);
        tvClickSelectLanguage.setText(sendTranslationTargetLanguage);

    }

    private void setupListeners(final @NonNull View view) {
        // 1. 语言选择器
        tvClickSelectLanguage.setOnClickListener(this);
        // Every mode change updates the mode, asks for a translation of the current input in the
        // two translated modes, shows or hides the preview, and saves the settings row.
        rgSendMode.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_original) {
                mSendLangModeType = TechCircleAction.TranslationSendType.SOURCE.getValue();
            } else if (checkedId == R.id.rb_translation) {
                mSendLangModeType = TechCircleAction.TranslationSendType.TRANSLATE.getValue();
                triggerTranslationForInput();
            } else if (checkedId == R.id.rb_bilingual) {
                mSendLangModeType = TechCircleAction.TranslationSendType.SOURCE_AND_TRANSLATE.getValue();
                triggerTranslationForInput();
            }
            updateTranslationInputVisibility();
            saveTranslationSettingsToDb();
        });
        // The listener is set before this check, so checking a button other than the current one
        // fires it: that translates the current input and writes the settings row for this target.
        if (mSendLangModeType == TechCircleAction.TranslationSendType.SOURCE.getValue()) {
            rgSendMode.check(R.id.rb_original);
        } else if (mSendLangModeType == TechCircleAction.TranslationSendType.SOURCE_AND_TRANSLATE.getValue()) {
            rgSendMode.check(R.id.rb_bilingual);
        } else if (mSendLangModeType == TechCircleAction.TranslationSendType.TRANSLATE.getValue()) {
            rgSendMode.check(R.id.rb_translation);
        }
        updateTranslationInputVisibility();

        // 2. 输入框相关
        if (mRongExtension != null) {

            EditText inputEditText = mRongExtension.getInputEditText();
            // 2-2. 键盘事件：点击输入框键盘弹出
            inputEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(inputEditText.getText())) {
                        // 获得焦点且输入框有内容时尝试显示键盘
                        showSoftKeyboard(requireContext(), inputEditText);
                    }
                }
            });
        }
    }

    private void setupInputTextWatcher() {
        if (mRongExtension == null) return;

        EditText mInputEditText = mRongExtension.getInputEditText();

        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recasts a pure deletion so that count becomes minus the removed length and start
                // points past the removed range. For example, deleting 3 chars at position 5 gives
                // start 8 and count -3, and the mention manager receives this form.
                if (count == 0) {
                    start = start + before;
                    count = -before;
                }
                // Handle @mentions for group/discussion conversations
                if ((mConversationType.equals(Conversation.ConversationType.GROUP) ||
                        mConversationType.equals(Conversation.ConversationType.DISCUSSION))) {
                    // Mention tracking applies only to group and discussion chats. Private chats
                    // send a typing status instead, and only when count is non-zero, which after
                    // the recast means some text was added or removed.
                    RongMentionManager.getInstance().onTextChanged(requireActivity(),
                            mConversationType, mTargetId, start, count, s.toString(), mInputEditText);
                } else if (mConversationType.equals(Conversation.ConversationType.PRIVATE) && count != 0) {
                    // Send "is typing" status for private chats if text changed
                    RongIMClient.getInstance().sendTypingStatus(mConversationType, mTargetId, "RC:TxtMsg");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caches the latest input for the translate-and-send button, which reads this
                // field rather than the EditText.
                mEditTextString = s.toString();

                // Asks for a new translation after every edit in the two translated modes. Each
                // request bumps the request id, so results for earlier text are discarded.
                if (mAccountRole != TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue() &&
                    mSendLangModeType != TechCircleAction.TranslationSendType.SOURCE.getValue()) { // 普通用户不翻译
                    triggerTranslationForInput();
                }

                // An empty input also empties the preview, which lets clearInputs and the dialog
                // path clear both fields by emptying only the input.
                if (TextUtils.isEmpty(s)) {
                    etTranslation.setText("");
                }

            }
        });
    }

    private void loadUserTranslationSettings() {
    }

    /**
     * Label for the receive language; it may be absent from the layout, in which case
     * setupLanguageOptionPicker does nothing.
     */
    private TextView mLangOptionView;

    private void setupLanguageOptionPicker() {
        if (mLangOptionView == null) return;
        // 3-1. 显示目标语言
        mLangOptionView.setText(mLangOptions[mReceiveTransLastDesIndex % mLangOptions.length]);
        mLangOptionView.setOnClickListener(v -> {
            // mLanguageOptions is only built in showLanguagePicker, so a tap before any picker has
            // opened does nothing, and later taps reopen the most recently built picker.
            if (mLanguageOptions != null) {
                mLanguageOptions.show();
            }
        });
    }

    /**
     * Current language picker. It is rebuilt by each showLanguagePicker call and dismissed and
     * nulled in onDestroy.
     */
    private OptionsPickerView mLanguageOptions;

    /**
     * Translates the cached input into the receive language on the click thread, shows the result
     * in an editable dialog, and sends the edited text when OK is pressed.
     */
    private void setupTransAndSendClick() {
        if (mTransAndSendView == null) return;

        mTransAndSendView.setOnClickListener(v -> {
            // EditText 没有输入内容时不处理
            if (TextUtils.isEmpty(mEditTextString)) {
                return;
            }
            String selectedLang = mLangOptions[mReceiveTransLastDesIndex];
            // Passes the part of the display name before its first '(' as the language argument;
            // an entry "xx(yy)" yields "xx".
            String langCode = selectedLang.substring(0, selectedLang.indexOf('('));
            StringBuilder mentionPrefix = new StringBuilder();

            List<String> userIds = parseUserIdListFromMentionBlock();
            String translationText = mEditTextString;

            // Each mentioned user is registered again with the mention manager, and their "@name "
            // text is moved out of the text being translated into a prefix. For example "@Name
            // hello" is translated as "hello" and sent as "@Name " plus the result. Users with no
            // cached info are skipped.
            if (userIds != null && !userIds.isEmpty()) {
                for (String userId : userIds) {
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
                    if (userInfo == null) continue;
                    RongMentionManager.getInstance().mentionMember(userInfo);
                    String mentionText = String.format("@%s ", userInfo.getName());
                    mentionPrefix.append(mentionText);
                    translationText = translationText.replace(mentionText, "");
                }
            }
            String subText = TranslateLanguage.translate(langCode, translationText);

            String content = mentionPrefix.toString() + subText.toString();
            InputDlg dlg = new InputDlg(requireActivity(), AppContext.getInstance().getResources().getString(R.string.transResult),
                    content,
                    (dialog, which) -> {
                        dialog.dismiss();
                        // Only which == OK_POSITION sends the edited dialog text; any other value
                        // just closes the dialog.
                        if (which == InputDlg.OK_POSITION) {
                            InputDlg mInputDlg = (InputDlg) dialog;
                            // Sends the dialog's edited text with the expansion entry, skipping
                            // the mode logic in sendMsg.
                            onSendToggleClick(null, mInputDlg.getInputStr(), true);
                            // 显式清空所有输入内容
                            if (mRongExtension != null) {
                                // Emptying the input also fires the text watcher, whose
                                // afterTextChanged clears the preview.
                                mRongExtension.getInputEditText().setText("");
                            }
                        }
                    });
            dlg.setMaxLines(5);
            dlg.setAckBtnText(AppContext.getInstance().getResources().getString(R.string.send));
            dlg.show();
        });
    }

    /**
     * On API 30 and above, registers an insets animation callback on the window's root view.
     * onProgress reads the IME bottom inset on each animation frame and returns the insets
     * unchanged, so dispatch continues into the subtree.
     */
    private void setupSoftInputListener() {
        // 4. 键盘高度监听
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowInsetsAnimation.Callback callback = new WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
                @NonNull
                @Override
                public WindowInsets onProgress(@NonNull WindowInsets insets,
                                               @NonNull List<WindowInsetsAnimation> runningAnimations) {
                    int keyboardHeight = insets.getInsets(WindowInsets.Type.ime()).bottom;
                    return insets;
                }
            };
            requireActivity().getWindow().getDecorView().getRootView().setWindowInsetsAnimationCallback(callback);
        }
    }

    /**
     * The receive settings come from shared data, where -1 means nothing has been stored, so the
     * device language is used. The send settings come from the SQLite row for this target, and a
     * row without an "id" gets the defaults: device language, index 0 and original mode. Finally
     * the indexes are turned into names.
     */
    private void loadTranslationSettings() {
        int receiveTransLastDesIndex = SharedDataManager.crop()
                .getSharedData(requireContext().getApplicationContext()).get("trans_receive_last_des_index_key", -1);
        if (receiveTransLastDesIndex == -1) {
            mReceiveTransLastDesIndex = getCurrentLanguageIndex();
        } else {
            mReceiveTransLastDesIndex = receiveTransLastDesIndex;
        }
        // Published to static CommonConst fields so the values are readable outside this fragment
        // instance.
        CommonConst.currentReceiveTransLastDesIndex = mReceiveTransLastDesIndex;
        CommonConst.enableReceiveTranslationSwitch = SharedDataManager.crop()
                .getSharedData(requireContext().getApplicationContext()).get("enable_receive_translation", false);

        JSONObject jsonObject = SqliteHelper.getInstance().getTransSettingsInfo(mTargetId);
        if (TextUtils.isEmpty(JsonUtil.getString(jsonObject, "id"))) {
            mCurrentSendOriginalLanguageIndex = getCurrentLanguageIndex();
            mSendTransLastDesIndex = DEFAULT_LANGUAGE_INDEX;
            mSendLangModeType = TechCircleAction.TranslationSendType.SOURCE.getValue(); // 默认发送原文
        } else {
            // getIndexByCode reports an unknown code as -1 (see getCurrentLanguageIndex). A stored
            // code that is no longer listed makes the mLangCodeList.get calls below throw.
            mCurrentSendOriginalLanguageIndex = LanguageJson.getIndexByCode(JsonUtil.getString(jsonObject, "from_lang"));
            mSendTransLastDesIndex = LanguageJson.getIndexByCode(JsonUtil.getString(jsonObject, "to_lang"));
            // The mode is stored as a string by saveTranslationSettingsToDb and parsed back here;
            // a non-numeric value throws NumberFormatException.
            mSendLangModeType = Integer.parseInt(JsonUtil.getString(jsonObject, "send_mode"));
        }

        // Each index must be within mLangCodeList, or get throws IndexOutOfBoundsException.
        currentSendOriginalLanguage = mLangCodeList.get(mCurrentSendOriginalLanguageIndex);
        sendTranslationTargetLanguage = mLangCodeList.get(mSendTransLastDesIndex);
        CommonConst.ReceiveMessageTranslationLanguage = mLangCodeList.get(mReceiveTransLastDesIndex);
    }

    /**
     * \R matches any Unicode line-break sequence, and treats \r\n as one break.
     */
    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\\R");

    // 仅在包含换行符时才进行替换
    public static String removeLineBreaksIfPresentFast(String input) {
        // Returns null for null input and returns the same instance when find sees no break;
        // otherwise it removes every break, so "a\r\nb" becomes "ab".
        if (input == null) return null;
        Matcher matcher = LINE_BREAK_PATTERN.matcher(input);
        return matcher.find() ? matcher.replaceAll("") : input;
    }

    /**
     * 获取设备当前语言对应的 LanguageJson 位置索引。
     */
    private int getCurrentLanguageIndex() {
        // Resources.getSystem reads the system configuration, so the result follows the device
        // locale rather than any locale set for the app's own resources.
        Configuration configuration = Resources.getSystem().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0); // 推荐的新方式
        } else {
            locale = configuration.locale; // 旧的方式，已废弃
        }
        String languageTag = locale.getLanguage();
        // Chinese locales map to fixed indexes instead of a code lookup: a tag holding Hant, TW,
        // HK or MO such as "zh-Hant-TW" gives 2, and any other such as "zh-CN" gives 1.
        if ("zh".equals(languageTag)) {
            String tag = locale.toLanguageTag();
            if (tag.contains("zh-Hant") || tag.contains("zh-TW") ||
                    tag.contains("zh-HK") || tag.contains("zh-MO")) {
                return 2;
            }
            return 1;
        } else {
            // Other locales are looked up by bare language code, so "fr-CA" is looked up as "fr",
            // and a code with no match falls back to index 0.
            int localeIndex = LanguageJson.getIndexByCode(languageTag);
            return localeIndex != -1 ? localeIndex : DEFAULT_LANGUAGE_INDEX;
        }
    }

    private void updateTranslationInputVisibility() {
        boolean showTranslation = (mSendLangModeType != TechCircleAction.TranslationSendType.SOURCE.getValue());
        tvLeftTranslation.setVisibility(showTranslation ? View.VISIBLE : View.GONE);
        etTranslation.setVisibility(showTranslation ? View.VISIBLE : View.GONE);
    }

    /**
     * The request id is bumped before the early returns, so clearing the input or typing a number
     * also cancels a translation still in flight. Numeric input such as "12.5" is not sent for
     * translation and leaves the preview as it is.
     */
    private void triggerTranslationForInput() {
        if (mRongExtension == null) return;
        final int requestId = ++mTranslationRequestId;
        EditText inputEditText = mRongExtension.getInputEditText();
        String source = inputEditText.getText().toString();
        if (TextUtils.isEmpty(source)) {
            etTranslation.setText("");
            return;
        }
        if (isDecimalNumber(source)) {
            return;
        }
        ThreadCachePoolUtil.getInstance().execute(() -> {
            // Runs on a pool thread and reads mSendTransLastDesIndex when the task executes; the
            // target is the send language.
            BaiduTranslateTextBean baiduTranslateTextBean = TranslateLanguage.translateApi(LanguageJson.getCode(mSendTransLastDesIndex), source);
            if (baiduTranslateTextBean == null || baiduTranslateTextBean.getTransResultConcat() == null || baiduTranslateTextBean.getTransResultConcat().isEmpty()) {
                return;
            }
            String translatedText = baiduTranslateTextBean.getTransResultConcat();
            // If the fragment is detached before the translation returns, the result is dropped.
            // A result from an older request is also dropped.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Compares on the UI thread, the only thread that writes mTranslationRequestId, so the
            // check cannot race with a newer request.
            activity.runOnUiThread(() -> {
                if (requestId == mTranslationRequestId) {
                    etTranslation.setText(translatedText);
                }
            });
        });

    }

    /**
     * Accepts an optional sign followed by digits with an optional fraction, or a bare fraction:
     * "12", "-3." and ".5" match, while "", ".", "1e3" and "1,000" do not.
     */
    public static boolean isDecimalNumber(String str) {
        if (str == null) {
            return false;
        }
        String regex = "^[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)$";
        return str.matches(regex);
    }

    /**
     * Any previous picker is dismissed and a one-column picker over mLangCodeList is built,
     * preselecting currentIndex. Pressing OK calls returnData, which fires the builder's listener
     * with the chosen index, passes it to the callback, closes the picker and refreshes the
     * message list.
     */
    private void showLanguagePicker(int currentIndex, int languageType, LanguageOptionsCallback languageOptionsCallback) {
        if (mLanguageOptions != null) {
            mLanguageOptions.dismiss();
        }

        // Build the picker each time to properly handle options changes and state
        mLanguageOptions = new OptionsPickerBuilder(requireActivity(), (options1, options2, options3, v) -> {
            if (languageOptionsCallback != null) {
                languageOptionsCallback.success(options1);
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, dialogView -> {
            final TextView tvOkBtn = dialogView.findViewById(R.id.okBtn);
            final TextView tvNoBtn = dialogView.findViewById(R.id.noBtn);

            tvOkBtn.setOnClickListener(v -> {
                // mLanguageOptions is read only when OK is tapped, after build has returned and
                // the field has been assigned.
                mLanguageOptions.returnData();
                mLanguageOptions.dismiss();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            });
            tvNoBtn.setOnClickListener(v -> mLanguageOptions.dismiss());
        })
                .setLineSpacingMultiplier(1.7f)
                .setItemVisibleCount(13)
                .isDialog(true)
                .build();
        // With one list, options1 in the listener is a direct index into mLangCodeList.
        mLanguageOptions.setPicker(mLangCodeList);
        mLanguageOptions.setSelectOptions(currentIndex);
        mLanguageOptions.show();
    }

    /**
     * 记录数据库，保存翻译相关数据
     */
    private void saveTranslationSettingsToDb() {
        // Stores language codes, not indexes, which loadTranslationSettings maps back through
        // getIndexByCode. The receive switch is stored as 1 or 0 and the mode as its decimal
        // string.
        SqliteHelper.getInstance().insertTransSettingsInfo(mTargetId,
                LanguageJson.getCode(mReceiveTransLastDesIndex),
                CommonConst.enableReceiveTranslationSwitch ? 1 : 0,
                LanguageJson.getCode(mCurrentSendOriginalLanguageIndex),
                LanguageJson.getCode(mSendTransLastDesIndex),
                String.valueOf(mSendLangModeType));
    }

    // 发送消息，调用sendMessage方法
    private void sendMsg() {
        if (mRongExtension == null) return;
        String originalInputStr = mRongExtension.getInputEditText().getText().toString();

        // Regular users always send their raw input with the expansion entry, whatever the mode.
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            sendMessage(originalInputStr, true); // 如果是普通用户，则发送原文
            clearInputs();
            return;
        }

        // In translated mode a non-empty preview is sent in place of the input. In bilingual mode
        // the input and the preview are joined by a newline, so "hi" and "salut" become
        // "hi\nsalut", sent without the expansion entry. When the preview is empty, both modes
        // send the input, and only numeric input goes without the entry. A mode value outside the
        // three sends nothing but still clears the inputs.
        if (mSendLangModeType == TechCircleAction.TranslationSendType.SOURCE.getValue()) {
            sendMessage(originalInputStr, true);
        } else if (mSendLangModeType == TechCircleAction.TranslationSendType.TRANSLATE.getValue()) {
            // 翻译信息为空，发送原文，识别是否为符号或是数字
            if (TextUtils.isEmpty(etTranslation.getText().toString())) {
                if (isDecimalNumber(originalInputStr)) {
                    sendMessage(originalInputStr, false);
                } else {
                    sendMessage(originalInputStr, true);// 发送原文
                }
            } else {
                String text = etTranslation.getText().toString();
                sendMessage(text, true);
            }
        } else if (mSendLangModeType == TechCircleAction.TranslationSendType.SOURCE_AND_TRANSLATE.getValue()) {
            // 翻译信息为空，发送原文，识别是否为符号或是数字
            if (TextUtils.isEmpty(etTranslation.getText().toString())) {
                    if (isDecimalNumber(originalInputStr)) {
                        sendMessage(originalInputStr, false);
                    } else {
                        sendMessage(originalInputStr, true);
                    }
            } else {
                sendMessage(originalInputStr + "\n" + etTranslation.getText().toString(), false);
            }
        }

        clearInputs();
    }

    /**
     * 發送
     *
     * @param inputStr       文本
     * @param isIncExpansion 是否附帶擴展信息
     */
    private void sendMessage(String inputStr, boolean isIncExpansion) {
        // Empty text is dropped silently, so callers need not check it.
        if (TextUtils.isEmpty(inputStr)) {
            return;
        }

        TextMessage textMessage = TextMessage.obtain(inputStr);
        Message message = Message.obtain(mTargetId, mConversationType, textMessage);
        // Marks the message as able to carry an expansion and attaches a map with the single entry
        // "v" to "1".
        if (isIncExpansion) {
            message.setCanIncludeExpansion(true);
            HashMap<String, String> expansionMap = new HashMap<>();
            expansionMap.put("v", "1");
            message.setExpansion(expansionMap);
        }

        // The second argument is the push content, taken from a string resource; no push data is
        // passed.
        RongIM.getInstance().sendMessage(message, getResources().getString(R.string.string_session_messages), null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * Emptying the input fires the text watcher, which empties the preview again.
     */
    private void clearInputs() {
        if (mRongExtension != null) {
            mRongExtension.getInputEditText().setText("");
        }
        etTranslation.setText("");
    }

    public void sendDeviceNumberMsg(String deviceNumber) {
        // Formats the device number into the string resource and sends it with the expansion
        // entry, skipping the mode logic.
        String myDeviceMsg = getResources().getString(R.string.string_my_device, deviceNumber);
        sendMessage(myDeviceMsg, true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.input_panel_send_btn) {
            sendMsg();
        } else if (viewId == R.id.iv_transfer) {
            showTranslationSettingsDialog();
        } else if (viewId == R.id.tv_click_selected_language) {
            // A choice made here takes effect at once: it updates the label and field, saves the
            // row and translates the input again. The settings dialog defers its changes until
            // Finish.
            showLanguagePicker(mSendTransLastDesIndex,
                    TechCircleAction.SwitchTranLanguageType.SEND_MESSAGE_TRANSLATION_LANGUAGE.getValue(),
                    position -> {
                        tvClickSelectLanguage.setText(mLangCodeList.get(position));
                        mSendTransLastDesIndex = position;
                        sendTranslationTargetLanguage = mLangCodeList.get(position);
                        saveTranslationSettingsToDb();
                        triggerTranslationForInput();
                    });
        }
    }

    /**
     * Rebuilt on every open after dismissing the previous one. The controls only write into
     * translationSettingsFormMap. Finish applies the map, while Cancel or an outside touch just
     * closes the dialog, and the map is cleared on the next open.
     */
    private void showTranslationSettingsDialog() {
        if (mCustomWindowDialog != null) {
            mCustomWindowDialog.dismissDialog();
        }
        translationSettingsFormMap.clear();

        mCustomWindowDialog = new CustomWindowDialog(requireActivity(), R.style.CustomDialogEx);
        mCustomWindowDialog.withContentView(R.layout.item_window_dialog_translate_settings);
        View contentView = mCustomWindowDialog.getContentView();

        SwitchButton sbAutoTranslate = contentView.findViewById(R.id.sb_auto_translate);
        TextView tvChooseTranslateRecveiveLanguage = contentView.findViewById(R.id.tv_choose_translate_recveive_language);
        TextView tvChooseSendTranslateLanguage = contentView.findViewById(R.id.tv_choose_send_translate_language);
        TextView tvChooseSendSourceLanguage = contentView.findViewById(R.id.tv_choose_send_source_language);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvFinish = contentView.findViewById(R.id.tv_finish);
        LinearLayout hiddenTransSettings =  contentView.findViewById(R.id.ll_send_message_translation_settings);

        // Regular users only see the receive-side settings.
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            hiddenTransSettings.setVisibility(View.GONE);
        }

        tvChooseTranslateRecveiveLanguage.setText(mLangCodeList.get(mReceiveTransLastDesIndex));
        tvChooseSendTranslateLanguage.setText(sendTranslationTargetLanguage);
        tvChooseSendSourceLanguage.setText(currentSendOriginalLanguage);
        sbAutoTranslate.setChecked(CommonConst.enableReceiveTranslationSwitch);

        // All four keys are seeded with current values, so applying an untouched dialog rewrites
        // the same values and saves them again.
        translationSettingsFormMap.put(TechCircleAction.TranslationSettingsForm.RECEIVE_MESSAGE_TRANSLATION_SWITCH.getValue(), CommonConst.enableReceiveTranslationSwitch);
        translationSettingsFormMap.put(TechCircleAction.TranslationSettingsForm.RECEIVE_MESSAGE_TRANSLATION_LANGUAGE.getValue(), mReceiveTransLastDesIndex); // 接收自动的翻译语言设置
        translationSettingsFormMap.put(TechCircleAction.TranslationSettingsForm.SEND_SOURCE_LANGUAGE.getValue(), mCurrentSendOriginalLanguageIndex); // 选择原语言
        translationSettingsFormMap.put(TechCircleAction.TranslationSettingsForm.SEND_MESSAGE_TRANSLATION_LANGUAGE.getValue(), mSendTransLastDesIndex); // 发送目标翻译语言

        // The switch stores a Boolean, which applyTranslationSettings casts back; the pickers
        // store Integer positions.
        sbAutoTranslate.setOnCheckedChangeListener((buttonView, isChecked) -> translationSettingsFormMap.put(TechCircleAction.TranslationSettingsForm.RECEIVE_MESSAGE_TRANSLATION_SWITCH.getValue(), isChecked));

        tvChooseTranslateRecveiveLanguage.setOnClickListener(v ->
                showLanguagePicker(mReceiveTransLastDesIndex, TechCircleAction.SwitchTranLanguageType.RECEIVE_MESSAGE_TRANSLATION_LANGUAGE.getValue(), position -> {
                    tvChooseTranslateRecveiveLanguage.setText(mLangCodeList.get(position));
                    translationSettingsFormMap.put(TechCircleAction.TranslationSettingsForm.RECEIVE_MESSAGE_TRANSLATION_LANGUAGE.getValue(), position); // 接收自动的翻译语言设置
                }));
        tvChooseSendSourceLanguage.setOnClickListener(v ->
                showLanguagePicker(mCurrentSendOriginalLanguageIndex, TechCircleAction
                        .SwitchTranLanguageType.ORIGINAL_MESSAGE_LANGUAGE.getValue(), position -> {
                    tvChooseSendSourceLanguage.setText(mLangCodeList.get(position));
                    translationSettingsFormMap.put(TechCircleAction.TranslationSettingsForm.SEND_SOURCE_LANGUAGE.getValue(), position); // 选择原语言
                }));
        tvChooseSendTranslateLanguage.setOnClickListener(v ->
                showLanguagePicker(mSendTransLastDesIndex, TechCircleAction.SwitchTranLanguageType.SEND_MESSAGE_TRANSLATION_LANGUAGE.getValue(), position -> {
                    tvChooseSendTranslateLanguage.setText(mLangCodeList.get(position));
                    translationSettingsFormMap.put(TechCircleAction.TranslationSettingsForm.SEND_MESSAGE_TRANSLATION_LANGUAGE.getValue(), position);
                }));
        tvCancel.setOnClickListener(v -> mCustomWindowDialog.dismiss());
        tvFinish.setOnClickListener(v -> {
            mCustomWindowDialog.dismiss();
            applyTranslationSettings();
        });
        // Shown as a 300dp by 300dp box at the bottom of the screen that a back press or an
        // outside touch can close.
        mCustomWindowDialog.withGravity(Gravity.BOTTOM)
                .withAnimation(R.style.DialogAnimation)
                .withWidth(ScreenUtil.dp2px(300))
                .withHeight(ScreenUtil.dp2px(300))
                .withCancelable(true)
                .withCanceledOnTouchOutside(true);
        mCustomWindowDialog.showDialog();

    }

    /**
     * Each map key updates its own fields, so the unspecified order of HashMap does not change the
     * result. The receive switch and receive index go to shared data, and the receive language
     * code is also pushed to the user profile through RongCloudWrapper. The send-side indexes are
     * saved only through the final saveTranslationSettingsToDb call. The message list is refreshed
     * after each language change so it is drawn again.
     */
    private void applyTranslationSettings() {
        for (Map.Entry<Integer, Object> entry : translationSettingsFormMap.entrySet()) {
            int key = entry.getKey();
            Object value = entry.getValue();
            // 根据 key 执行相应的操作
            if (key == TechCircleAction.TranslationSettingsForm.RECEIVE_MESSAGE_TRANSLATION_SWITCH.getValue()) {
                CommonConst.enableReceiveTranslationSwitch = (boolean) value;
                SharedDataManager.crop().getSharedData(requireContext().getApplicationContext())
                        .put("enable_receive_translation", CommonConst.enableReceiveTranslationSwitch);
            } else if (key == TechCircleAction.TranslationSettingsForm.RECEIVE_MESSAGE_TRANSLATION_LANGUAGE.getValue()) {
                mReceiveTransLastDesIndex = (int) value;
                CommonConst.ReceiveMessageTranslationLanguage = mLangCodeList.get(mReceiveTransLastDesIndex);
                CommonConst.currentReceiveTransLastDesIndex = mReceiveTransLastDesIndex;

                SharedDataManager.crop().getSharedData(requireContext().getApplicationContext())
                        .put("trans_receive_last_des_index_key", mReceiveTransLastDesIndex);

                String selectedLang = LanguageJson.getCode(mReceiveTransLastDesIndex);
                RongCloudWrapper.getInstance().updateMyUserProfileLanguage(selectedLang);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else if (key == TechCircleAction.TranslationSettingsForm.SEND_SOURCE_LANGUAGE.getValue()) {
                mCurrentSendOriginalLanguageIndex = (int) value;
                currentSendOriginalLanguage = mLangCodeList.get(mCurrentSendOriginalLanguageIndex);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else if (key == TechCircleAction.TranslationSettingsForm.SEND_MESSAGE_TRANSLATION_LANGUAGE.getValue()) {
                mSendTransLastDesIndex = (int) value;
                sendTranslationTargetLanguage = mLangCodeList.get(mSendTransLastDesIndex);

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        saveTranslationSettingsToDb();
    }

    /**
     * Reads the mention manager's JSON array and collects each non-empty "userId" once, in
     * first-seen order. On malformed JSON it logs the error and returns the ids gathered before
     * the failure. It never returns null.
     */
    private List<String> parseUserIdListFromMentionBlock() {
        List<String> userIdList = new ArrayList<>();
        String mentionBlockInfo = RongMentionManager.getInstance().getMentionBlockInfo();
        if (!TextUtils.isEmpty(mentionBlockInfo)) {
            try {
                JSONArray arr = new JSONArray(mentionBlockInfo);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String userId = obj.optString("userId");
                    if (!TextUtils.isEmpty(userId) && !userIdList.contains(userId)) {
                        userIdList.add(userId);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "parseUserIdListFromMentionBlock error", e);
            }
        }
        return userIdList;
    }


    private void showSoftKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                view.requestFocus();
                // If showSoftInput reports false, the fallback toggles the keyboard instead. Any
                // exception is logged, not thrown.
                boolean result = imm.showSoftInput(view, 0);
                if (!result) {
                    // 如果第一次尝试失败，切换键盘显示状态
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showSoftKeyboard error", e);
        }
    }

    /**
     * Each of the five hooks returns false without reading its arguments.
     */
    private static class MyMessageInterceptor implements MessageInterceptor {
        @Override
        public boolean interceptOnInsertOutgoingMessage(Conversation.ConversationType conversationType, String targetId, Message.SentStatus sentStatus, MessageContent messageContent, long sentTime) {
            return false;
        }

        @Override
        public boolean interceptOnInsertIncomingMessage(Conversation.ConversationType conversationType, String targetId, String senderUserId, Message.ReceivedStatus receivedStatus, MessageContent messageContent, long receivedTime) {
            return false;
        }

        @Override
        public boolean interceptOnSendMessage(Message message) {
            return false;
        }

        @Override
        public boolean interceptOnSentMessage(Message message) {
            return false;
        }

        @Override
        public boolean interceptReceivedMessage(Message message, int left, boolean hasPackage, boolean offline) {

            return false;
        }
    }

    /**
     * Exposes the kit's list adapter, the same one refreshed after a settings change.
     */
    public MessageListAdapter getAdapter() {
        return mAdapter;
    }

    public void onSendToggleClick(final EditText editText, String text, boolean isIncExpansion) {
        // Sends text straight through sendMessage, skipping the role and mode choices in sendMsg.
        sendMessage(text, isIncExpansion);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the IMCenter message interceptor and dismisses the picker and settings dialog,
        // dropping both references so they do not outlive the fragment.
        IMCenter.getInstance().setMessageInterceptor(null);
        if (mLanguageOptions != null) {
            mLanguageOptions.dismiss();
            mLanguageOptions = null;
        }
        if (mCustomWindowDialog != null) {
            mCustomWindowDialog.dismissDialog();
            mCustomWindowDialog = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }

    public static String trimSurroundingQuotes(String str) {
        // Null and empty strings are returned unchanged.
        if (str == null || str.isEmpty()) {
            return str;
        }
        // 正则表达式：去掉字符串开头和结尾的双引号或单引号
        return str.replaceAll("^[\"']|[\"']$", "");
    }
}
