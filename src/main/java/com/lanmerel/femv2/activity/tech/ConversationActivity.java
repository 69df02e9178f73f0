/*
 * Hosts one RongIM conversation screen and the group actions around it. getIntentData reads the
 * target id, conversation type and title from the intent's data URI. It then swaps the SDK's
 * default extension module for ExtensionModule and schedules the conversation fragment to be added
 * 100 ms later. initView sets the title bar and, depending on the target id, either joins managers
 * to a private group and inserts a one-time welcome notice, or starts a group info sync for a
 * public group. isSyning, isWaitSyn, isNotify and synLock let the group info button wait for that
 * sync before opening settings, while the group_event_tv menu and onActivityResult carry out
 * inviting, closing, forwarding and resending.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseFragmentActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.fragment.RongConversationFragment;
import com.lanmerel.femv2.model.tech.GroupInfoManager;
import com.lanmerel.femv2.model.tech.UserInfoManager;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.module.ExtensionModule;
import com.lanmerel.femv2.rongcloud.module.PrivateGroupInfo;
import com.lanmerel.femv2.rongcloud.module.RongDirectCtrl;
import com.lanmerel.femv2.rongcloud.module.UpdateConversationList;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.indicator.CircleIndicator;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

import org.greenrobot.eventbus.EventBus;

public class ConversationActivity extends BaseFragmentActivity {
    /**
     * Threshold compared numerically in onCreate: a target id above it, e.g. "100000005", marks a
     * private group, while "99999" or "100000000" itself does not.
     */
    public static final int PRIVATE_GROUP_BASE_SFAQ = 100000000;
    public static final int PRIVATE_GROUP_BASE_TFAQ = 200000000;
    /**
     * Request code for the ServiceMemberListActivity started by addMember; its result adds one
     * chosen user to the group.
     */
    public static final int REQ_CODE_SELECT_MEMBER = 1;
    public static final int RESEND_SELECT_OBJ = 0x20;
    public static final int TRANS_LANG_FROM_MSG = 0x10;
    public static final int TRANS_LANG_FROM_PLUGIN = 0x11;
    public static final String SALESMEN_AVATAR_PNG = "salesmenAvatar.png";
    public static final String TECHNICIAN_AVATAR_PNG = "technicianAvatar.png";
    private static final String TAG = ConversationActivity.class.getSimpleName();
    /**
     * Set by each instance's onCreate from its own intent.
     */
    private String mTargetId;
    @BindView(R.id.group_event_tv)
    TextView group_event_tv;
    private boolean isPrivateGroup = false;
    private boolean isNotify = false;
    /**
     * True from the start of the group info sync in initView until endSyn runs on that sync's
     * result or failure.
     */
    private AtomicBoolean isSyning = new AtomicBoolean(false);
    /**
     * Set by onClick when a background thread starts waiting on synLock, so endSyn knows it must
     * notify.
     */
    private AtomicBoolean isWaitSyn = new AtomicBoolean(false);
    /**
     * Monitor for the wait in onClick and the notify in endSyn; isNotify is the condition checked
     * under it, so a notify that comes before the wait is not lost.
     */
    private final Object synLock = new Object();
    private Conversation.ConversationType mConversationType;
    private String title;

    private RongConversationFragment fragment;
    private Dialog mDlg;

    @BindView(R.id.turn_back_img)
    ImageView mBackImg;
    @BindView(R.id.group_info_img)
    ImageView mGroupImg;
    @BindView(R.id.title_tv)
    TextView mTitleTv;
    //判断会话是否可以
    public String isCanSend = "yes";
    //用于重发消息
    private String resendContent;
    /**
     * Content sent to the target chosen in the RESEND_SELECT_OBJ result; it must be set through
     * setMsgContent before that result arrives, or null is passed as the message content.
     */
    private MessageContent msgContent;

    /**
     * Preference key under which the id of the last locally inserted notice message is stored.
     */
    private static final String PRIVATE_INS_MSG = "inser_private_message";

    public MessageContent getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(MessageContent msgContent) {
        this.msgContent = msgContent;
    }

    public String getResendContent() {
        return resendContent;
    }

    public void setResendContent(String resendContent) {
        this.resendContent = resendContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);
        // Must run first: the parse below, binding and initView all read mTargetId,
        // mConversationType or title set there; parseInt throws NumberFormatException if the
        // targetId parameter is not a decimal integer.
        getIntentData(getIntent());
        LanguageChange.setLanguage(this, LanguageChange.getLanguage());
        isPrivateGroup = Integer.parseInt(mTargetId) > PRIVATE_GROUP_BASE_SFAQ;
        // Binding must come before initView, which touches group_event_tv and mGroupImg.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and each branch also skips a null data intent.
        if (Activity.RESULT_OK == resultCode) {
            if (TRANS_LANG_FROM_MSG == requestCode) {
                if (data != null) {
                    String strMsg = data.getStringExtra("trans_arg_msg");
                    String tagId = data.getStringExtra("trans_arg_tag_id");
                    if (!StringUtils.isEmpty(strMsg)) {
                        TextMessage textMsg = TextMessage.obtain(strMsg);
                        // The translated text goes as a new text message to the id from
                        // "trans_arg_tag_id", using this screen's conversation type; empty text
                        // sends nothing and the callbacks only log.
                        Message transMsg = Message.obtain(tagId, mConversationType, textMsg);
                        RongIM.getInstance().sendMessage(transMsg, null, null, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {
                                //消息本地数据库存储成功的回调
                                Log.e(TAG, "消息本地数据库存储成功的回调");
                            }

                            @Override
                            public void onSuccess(Message message) {
                                Log.e(TAG, "消息通过网络发送成功的回调");
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                Log.e(TAG, "消息发送失败的回调");
                            }
                        });

                    }
                }
            } else if (REQ_CODE_SELECT_MEMBER == requestCode) {
                //添加成员
                if (data != null) {
                    List<String> ids = new ArrayList<>();
                    // Only one user id is read from the result; it is joined to the group under
                    // the current title, and a toast reports success or failure.
                    ids.add(data.getStringExtra("select_user_id"));
                    RongDirectCtrl.joinGroup(mTargetId, title, ids, new RongDirectCtrl.OnResult() {
                        @Override
                        public void success(Object res) {
                            Log.e(TAG, "Join group success.");
                            ToastUtil.showTipMessage(ConversationActivity.this, getString(R.string.success));
                        }

                        @Override
                        public void failed(Object err) {
                            Log.e(TAG, "Join group failed.");
                            ToastUtil.showTipMessage(ConversationActivity.this, getString(R.string.fail));
                        }
                    });
                }
            } else if (RESEND_SELECT_OBJ == requestCode) {
                //消息重发
                if (data != null) {
                    String id = data.getStringExtra("select_id_key");
                    // A missing type extra defaults to 0, which selects GROUP; any other value
                    // selects PRIVATE.
                    int convType = data.getIntExtra("select_conversation_type_key", 0);
                    Message message = Message.obtain(id, convType == 0 ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE, getMsgContent());
                    resendMsg(message);
                }
            }
        }
        // The superclass call is made for every result, handled or not, so FragmentActivity can
        // still route results of requests started by its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 消息重发
     *
     * @param message
     */
    private void resendMsg(Message message) {
        // Sends through RongIMClient directly; the only feedback is a toast of the outcome, and
        // the attached callback does nothing.
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                //message 为刚发送的消息对象
            }

            @Override
            public void onSuccess(Message message) {
                //message 已发送成功的消息对象
                ToastUtil.showTipMessage(ConversationActivity.this, getString(R.string.translateSuccess));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                //message 消息发送失败的消息对象
                //errorCode 发送失败的错误码
                ToastUtil.showTipMessage(ConversationActivity.this, getString(R.string.tranlateFail));
            }
        });
    }

    private void showLoadingDlg() {
        // A new CircleIndicator is made only when there is none or the current one is hidden, so a
        // second call while one is showing reuses it.
        if (null == mDlg || !mDlg.isShowing()) {
            mDlg = new CircleIndicator(this);
        }
        mDlg.show();
    }

    private void dismissLoadingDlg() {
        // Does nothing when no dialog exists or it is already hidden, so endSyn can call it even
        // if no loading dialog was shown.
        if (null != mDlg && mDlg.isShowing()) {
            mDlg.dismiss();
        }
    }

    /**
     * Runs once from onCreate after binding; it picks the private group path (join managers, show
     * menu text, one-time welcome) or the public group path (sync group info), and both paths set
     * isCanSend.
     */
    private void initView() {
        //显示群组情报
        if (null != mConversationType && mConversationType.equals(Conversation.ConversationType.GROUP)) {
            mGroupImg.setVisibility(View.VISIBLE);
        } else {
            mGroupImg.setVisibility(View.GONE);
        }
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(title);

        //私群：获取管理员列表并加入群
        if (isPrivateGroup) {
            isCanSend = "yes";
            int groupType;
            // The leading digit of the target id picks the manager list, e.g. "100000042" gives 2
            // and "200000042" gives 3.
            groupType = mTargetId.startsWith("1") ? 2 : 3;
            UserInfoManager.getManagerList(groupType, true, true, 2, new UserInfoManager.Callback() {
                @Override
                public void onSuccess(Object res, boolean fromCache) {
                    // The result is treated as a list of user ids, all joined to this group under
                    // the current title; the join outcome is only logged and getManagerList errors
                    // are ignored.
                    RongDirectCtrl.joinGroup(mTargetId, title, (List<String>) res, new RongDirectCtrl.OnResult() {
                        @Override
                        public void success(Object res) {
                            Log.e(TAG, "Join group success.");
                        }

                        @Override
                        public void failed(Object err) {
                            Log.e(TAG, "Join group failed.");
                        }
                    });
                }

                @Override
                public void onError(String err, boolean fromCache) {

                }
            });
            group_event_tv.setVisibility(View.VISIBLE);
            mGroupImg.setVisibility(View.GONE);
            group_event_tv.setText(getString(R.string.more));

            // The welcome notice is inserted when the flag stored under the target id is false or
            // absent; inserting it stores true. removeGroup stores false again after a successful
            // removal.
            if (!SharedDataManager.crop().getSharedData(this).get(mTargetId, false)) {
                // Runs on the shared executor, off the main thread.
                AppContext.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        String sendMsg = null;
                        // The welcome text comes from the sfaq strings for ids starting with "1"
                        // and from the tfaq strings otherwise.
                        sendMsg = getString(mTargetId.startsWith("1") ? R.string.sfaqWelcome : R.string.tfaqWelcome);
                        if (UserLoginManager.getInstance().getLoginInfo() != null && !UserLoginManager.getInstance().getLoginInfo().isUser()) {
                            // For a logged-in non-user account the text names the user whose id is
                            // the target id without its first digit: "100000042" → "00000042" → 42
                            // → "42".
                            UserInfo userInfo = AppContext.userInfoProvider.getUserInfo(Integer.valueOf(mTargetId.substring(1)).toString());
                            sendMsg = getString(mTargetId.startsWith("1") ? R.string.sfaqWelcomeGM : R.string.tfaqWelcomeGM, userInfo.getName());
                        }
                        InformationNotificationMessage msg = InformationNotificationMessage.obtain(sendMsg);
                        Message message = Message.obtain(mTargetId, Conversation.ConversationType.GROUP, msg);

                        // The notice is inserted into the local conversation as a sent outgoing
                        // message rather than sent over the network.
                        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, mTargetId, Message.SentStatus.SENT, message.getContent(), new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message1) {
                                // The flag is stored only on success, so a failed insert is tried
                                // again the next time the group is opened.
                                SharedDataManager.crop().getSharedData(ConversationActivity.this.getApplicationContext()).put(PRIVATE_INS_MSG, message1.getMessageId());
                                SharedDataManager.crop().getSharedData(ConversationActivity.this.getApplicationContext()).put(mTargetId, true);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
                    }
                });
            }
        } else {    //公群不需要加入
            isCanSend = "yes";
            group_event_tv.setVisibility(View.GONE);
            //群组信息同步
            if (Conversation.ConversationType.GROUP == mConversationType && !isSyning.get()) {
                if (UserLoginManager.getInstance().getLoginInfo().isUser()) {   //如果是用户
                    // User accounts open a public group with sending marked "no" and get a local
                    // group-update notice; other accounts may send.
                    isCanSend = "no";
                    InformationNotificationMessage msg = InformationNotificationMessage.obtain(getResources().getString(R.string.groupUpdate));
                    Message message = Message.obtain(mTargetId, Conversation.ConversationType.GROUP, msg);
                    RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, mTargetId, Message.SentStatus.SENT, message.getContent(), new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            SharedDataManager.crop().getSharedData(getApplicationContext()).put(PRIVATE_INS_MSG, message.getMessageId());
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });

                } else {
                    isCanSend = "yes";
                }
                // Set before the request starts, so a tap on the group info button during the sync
                // waits for it; endSyn clears it on both result and failure.
                isSyning.set(true);
                GroupInfoManager.synGroupInfo(Integer.parseInt(mTargetId), new GroupInfoManager.Callback() {
                    @Override
                    public void onResult(Object res, boolean fromCache) {
                        endSyn();
                    }

                    @Override
                    public void onFailed(String err, boolean fromCache) {
                        endSyn();
                    }
                });
            }
        }
    }

    private void endSyn() {
        // Clears the sync flag and the loading dialog, then wakes the thread from onClick only if
        // one registered; isNotify is set before notify so the waiter's loop can exit.
        isSyning.set(false);
        dismissLoadingDlg();
        if (isWaitSyn.get()) {
            isNotify = true;
            synchronized (synLock) {
                synLock.notify();
            }
        }
    }

    public void onGroupEventTv(View view) {
        // Builds a popup under group_event_tv: user accounts get close and cancel, other accounts
        // also get invite.
        MyPopupMenuView menuView = new MyPopupMenuView(this);
        menuView.setOptionMenuTextSize(16F);
        final List<OptionMenu> contextItems = new ArrayList<>();
        final String invitation = getString(R.string.inviteMember);
        final String close = getString(R.string.closeService);
        final String cancel = getString(R.string.cancel);

        String[] menus;
        if (UserLoginManager.getInstance().getLoginInfo().isUser()) {
            menus = new String[]{close, cancel};
        } else {
            menus = new String[]{invitation, close, cancel};
        }
        for (String string : menus) {
            contextItems.add(new OptionMenu(string));
        }

        menuView.setMenuItems(contextItems);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.show(findViewById(R.id.group_event_tv));
        menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // The choice is matched by its title text; cancel matches neither branch and runs
                // nothing.
                String title = contextItems.get(position).getTitle().toString();
                if (invitation.equals(title)) {
                    addMember();
                } else if (close.equals(title)) {
                    try {
                        // Close removes the group for user accounts or when the target id equals
                        // the own user id, and otherwise only leaves it locally; a non-numeric
                        // target id is caught and nothing happens.
                        if (UserLoginManager.getInstance().getLoginInfo().isUser() || Integer.parseInt(mTargetId) == UserLoginManager.getInstance().getLoginInfo().getUserId()) {
                            removeGroup();
                        } else {
                            exitGroup();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.turn_back_img:
                // The activity instance is posted on EventBus before finishing, as exitGroup and
                // removeGroup also do.
                EventBus.getDefault().post(this);
                finish();
                break;
            case R.id.group_info_img:
                // While a sync runs, a background thread blocks on synLock until endSyn sets
                // isNotify, then starts the settings screen from that thread; the loop also
                // absorbs spurious wakeups and InterruptedException.
                if (isSyning.get()) {
                    showLoadingDlg();
                    isNotify = false;
                    isWaitSyn.set(true);
                    AppContext.getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (synLock) {
                                while (!isNotify) {
                                    try {
                                        synLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                startGroupSettingActivity();
                            }
                        }
                    });
                } else {
                    // With no sync running, the settings screen opens at once.
                    startGroupSettingActivity();
                }
                break;
        }
    }

    /**
     * 启动群信息设置页面
     */
    private void startGroupSettingActivity() {
        Intent intent = new Intent(this, GroupSettingActivity.class);
        // The group id is passed as the raw target id string.
        intent.putExtra("group_id_key", mTargetId);
        startActivity(intent);
    }

    private void addMember() {
        Intent intent = new Intent(this, ServiceMemberListActivity.class);
        // member_type is 0 for ids starting with "1" and 1 otherwise; the chosen member comes back
        // through onActivityResult.
        intent.putExtra("member_type", mTargetId.startsWith("1") ? 0 : 1);
        startActivityForResult(intent, REQ_CODE_SELECT_MEMBER);
    }

    private void exitGroup() {
        // Finishes first, then removes only the local conversation entry; no group quit request is
        // made here.
        EventBus.getDefault().post(this);
        finish();
        RongIM.getInstance().removeConversation(mConversationType, mTargetId, null);
    }

    private void removeGroup() {
        // Counts as owner when the target id ends with the digits of the own user id, e.g. user 42
        // and target "100000042".
        final boolean isOwner = mTargetId.endsWith(String.valueOf(UserLoginManager.getInstance().getLoginInfo().getUserId()));
        // Runs after the group quit or dismiss succeeds: clears local messages, removes the
        // conversation and finishes either way; only the success path resets the welcome flag, so
        // the notice is inserted again on the next open. A failed quit or dismiss leaves the
        // screen open with nothing done.
        final RongDirectCtrl.OnResult onResult = new RongDirectCtrl.OnResult() {
            @Override
            public void success(Object res) {
                RongIMClient.getInstance().clearMessages(mConversationType, mTargetId, null);
                RongIMClient.getInstance().removeConversation(mConversationType, mTargetId, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        EventBus.getDefault().post(ConversationActivity.this);
                        EventBus.getDefault().post(new UpdateConversationList());
                        SharedDataManager.crop().getSharedData(ConversationActivity.this).put(mTargetId, false);
                        finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        EventBus.getDefault().post(ConversationActivity.this);
                        EventBus.getDefault().post(new UpdateConversationList());
                        finish();
                    }
                });
            }

            @Override
            public void failed(Object err) {

            }
        };


        // The command name depends on isOwner; its payload is PrivateGroupInfo as JSON with the
        // target id, title, an empty field and the own id, nickname and avatar.
        CommandMessage commandMessage = CommandMessage.obtain(isOwner ? "CMD_SERVICE_CLOSE_BY_CUSTOM" : "CMD_SERVICE_CLOSE_BY_SERVER", new PrivateGroupInfo(mTargetId, title, "", String.valueOf(UserLoginManager.getInstance().getLoginInfo().getUserId()), UserLoginManager.getInstance().getLoginInfo().getNickName(), UserLoginManager.getInstance().getLoginInfo().getAvatar()).toJsonString());

        Message message = Message.obtain(mTargetId, mConversationType, commandMessage);
        // The command is sent before the group change: only once it is sent does a non-owner quit
        // or an owner dismiss the group, and a send error just finishes the screen.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.e(TAG, "onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                Log.e(TAG, "onSuccess");
                if (!isOwner) {
                    RongDirectCtrl.quitGroup(mTargetId, Arrays.asList(String.valueOf(UserLoginManager.getInstance().getLoginInfo().getUserId())), onResult);
                } else {
                    RongDirectCtrl.dismissGroup(mTargetId, String.valueOf(UserLoginManager.getInstance().getLoginInfo().getUserId()), onResult);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "onError");
                finish();
            }
        });
    }

    /**
     * Both delegates need fragment, which is assigned only when the task scheduled in
     * getIntentData runs, about 100 ms after onCreate.
     */
    public View getInputView() {
        return fragment.getInputView();
    }

    public void showReference(UIMessage message) {
        fragment.showReference(message);
    }

    //Get the intent information of the fragment
    private void getIntentData(Intent intent) {
        // The data URI supplies targetId and title as query parameters and the conversation type
        // as its last path segment, e.g. ".../conversation/group" → GROUP; an unknown segment
        // makes valueOf throw IllegalArgumentException.
        mTargetId = intent.getData().getQueryParameter("targetId");
        intent.getData().getLastPathSegment();
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT));

        // The default module is replaced only if one is registered, so later opens, which find it
        // already gone, do not register ExtensionModule again.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                //用自己的 module 替换默认的 module
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new ExtensionModule());
            }
        }
        title = intent.getData().getQueryParameter("title");
        // The fragment is added 100 ms later on a new scheduler thread, not the main thread. The
        // scheduler is shut down at once, so its thread ends after that one task has run.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                //显示可用消息列表
                enterFragment(mConversationType, mTargetId);
                // Unread handling runs only with a non-empty target id and a known type.
                if (!TextUtils.isEmpty(mTargetId) && mConversationType != null) {
                    RongCloudWrapper.getInstance().dealWithUnreadMessage(3, mConversationType, mTargetId);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    /**
     * 加载会话页面 ConversationFragment
     *
     * @param mConversationType 会话类型
     * @param mTargetId         会话ID
     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

        fragment = new RongConversationFragment();

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).appendQueryParameter("iscansend", isCanSend).build();

        fragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, fragment);
        transaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the saved language before super, so resources this
        // activity loads use that locale from the start.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
