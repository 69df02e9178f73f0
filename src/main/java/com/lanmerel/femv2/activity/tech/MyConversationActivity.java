/*
 * Hosts one chat conversation screen. It reads the conversation type, target id, title, device and
 * an optional jump timestamp from the launching Intent, places a MyRongConversationFragment into
 * the layout and, for group chats, loads member names into the IM user cache on a background
 * thread. While the target is the online customer service id, each newly sent message calls
 * sendMessage, which packs recent history into an OnlineCustomerServiceBean and posts it to the
 * server. A reply asking to switch, or a seller picked from the top-right menu, is posted on
 * EventBus as a NotifyCustomersConversationBean, which this activity also receives and then closes
 * itself. onActivityResult sends translated text or forwards the content kept by setMsgContent.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseFragmentActivity;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.fragment.MyRongConversationFragment;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.Content;
import com.lanmerel.femv2.rongcloud.bean.FileMsgBean;
import com.lanmerel.femv2.rongcloud.bean.GroupNumberBean;
import com.lanmerel.femv2.rongcloud.bean.HQVMsgBean;
import com.lanmerel.femv2.rongcloud.bean.ImgMsgBean;
import com.lanmerel.femv2.rongcloud.bean.MsgItem;
import com.lanmerel.femv2.rongcloud.bean.NotifyCustomersConversationBean;
import com.lanmerel.femv2.rongcloud.bean.OnlineCustomerServiceBean;
import com.lanmerel.femv2.rongcloud.bean.SalesConsultantForReceptionResult;
import com.lanmerel.femv2.rongcloud.bean.SightMsgBean;
import com.lanmerel.femv2.rongcloud.bean.YhUser;
import com.lanmerel.femv2.rongcloud.resources.ResourceConstDefine;
import com.lanmerel.femv2.rongcloud.translation.TranslationManager;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import io.rong.imkit.IMCenter;
import io.rong.imkit.event.actionevent.ClearEvent;
import io.rong.imkit.event.actionevent.DeleteEvent;
import io.rong.imkit.event.actionevent.DownloadEvent;
import io.rong.imkit.event.actionevent.InsertEvent;
import io.rong.imkit.event.actionevent.MessageEventListener;
import io.rong.imkit.event.actionevent.RecallEvent;
import io.rong.imkit.event.actionevent.RefreshEvent;
import io.rong.imkit.event.actionevent.SendEvent;
import io.rong.imkit.event.actionevent.SendMediaEvent;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyConversationActivity extends BaseFragmentActivity {
    public static final String TAG = "MyConversationActivity";
    /**
     * Created in showConversationFragment and null before it runs; getFragment and onClickBackImg
     * read it.
     */
    private MyRongConversationFragment conversationFragment;
    private String mTargetId;
    private String mConversationTitle;
    /**
     * Parsed by upper-casing the "ConversationType" extra with Locale.ROOT and passing it to
     * valueOf, so a missing extra or an unknown name throws and the screen cannot start.
     */
    private Conversation.ConversationType mConversationType;
    private String mDeviceName;

    private TextView mTitle;

    public static final int REQ_CODE_SELECT_MEMBER = 1;
    /**
     * Shared by both menu targets, so onActivityResult handles either result the same way, by
     * reading "seller_id" from it.
     */
    public static final int CHANGE_AND_SELECT_SELLER = 99;
    //转译语言
    public static final int TRANS_LANG_FROM_MSG = 16;
    public static final int TRANS_LANG_FROM_PLUGIN = 17;

    /**
     * Result code of the contact picker; onActivityResult sends msgContent to the id that was
     * picked.
     */
    public static final int RESEND_SELECT_OBJ = 32;

    /**
     * Must be set through setMsgContent before the picker is started, because the
     * RESEND_SELECT_OBJ branch sends whatever this holds.
     */
    private MessageContent msgContent;
    /**
     * Kept so that onDestroy and onMainThread can remove exactly the instance that
     * addMessageEventListener registered with IMCenter.
     */
    private MessageEventListener mMessageEventListener;

    /**
     * Anchor for the popup menu; initView changes its visibility only for the regular-user role,
     * otherwise the layout default stays.
     */
    private ImageView mIvRight;

    //上一条已发送成功消息的ID，避免重复处理
    private int mMessageId = 0;
    //咨询销售帐户的角色
    private int mAccountRole = -1;
    //销售的UNIONID
    private String mSellServerId;
    // 历史消息的时间戳 仅针对于‘消息定位’
    private long fixedMsgSentTime;

    /**
     * The order matters: initAction fills the fields that initView (title, role) and
     * showConversationFragment (target id, type) read, and the send listener is added only once
     * those fields are set. The EventBus registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_conversation);
        EventBus.getDefault().register(this);
        initAction();
        initView();
        showConversationFragment();
        addMessageEventListener();
        RongCloudWrapper.getInstance().dealWithUnreadMessage(3, mConversationType, mTargetId);
    }

    /**
     * The fragment receives the target id, the lower-cased type name and the device through its
     * arguments. Only when fixedMsgSentTime is positive is the timestamp also passed as
     * "indexTime" through initConversation; with the default 0 only the arguments are set. Using
     * replace means a second call swaps out any fragment already in fl_fragment.
     */
    public void showConversationFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("targetId", mTargetId);
        bundle.putString("conversation", mConversationType.getName().toLowerCase());
        bundle.putString("device", mDeviceName);

        conversationFragment = new MyRongConversationFragment();
        conversationFragment.setArguments(bundle);
        if (fixedMsgSentTime > 0) {
            Bundle bundleFixed = new Bundle();
            bundleFixed.putLong("indexTime", fixedMsgSentTime);
            conversationFragment.initConversation(mTargetId, mConversationType, bundleFixed);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_fragment, conversationFragment);
        transaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wraps the base context with the language chosen in LanguageChange before any resource is
     * read, so menu labels and toast strings here come from that language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(YhContextWrapper.wrap(base, LanguageChange.getLanguage()));
    }

    /**
     * Undoes the registrations from onCreate: the EventBus subscriber, guarded by isRegistered,
     * and the IMCenter send listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        IMCenter.getInstance().removeMessageEventListener(mMessageEventListener);

        //关闭翻译
        TranslationManager.getInstance().shutdown();
        //关闭Activity
        finish();
    }

    /**
     * Returns null if showConversationFragment has not run yet.
     */
    public MyRongConversationFragment getFragment() {
        return conversationFragment;
    }

    /**
     * Called on the main thread for every NotifyCustomersConversationBean posted while this
     * activity is registered, including the ones it posts itself from sendMessage and
     * onActivityResult. The listener is removed first so that no send event started while
     * finishing can call sendMessage again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(NotifyCustomersConversationBean bean) {
        IMCenter.getInstance().removeMessageEventListener(mMessageEventListener);
        finish();
    }

    /**
     * The "indexTime" extra defaults to 0, which means no jump. Role and seller id are filled only
     * when login info exists; otherwise mAccountRole stays -1, so the regular-user checks in
     * initView and onClickMenu fail, and mSellServerId stays null. The group member request starts
     * last, once mTargetId and mConversationType are known.
     */
    public void initAction() {
        mConversationTitle = getIntent().getStringExtra("title");
        mConversationType = Conversation.ConversationType.valueOf(getIntent().getStringExtra("ConversationType").toUpperCase(Locale.ROOT));
        mTargetId = getIntent().getStringExtra("targetId");
        mDeviceName = getIntent().getStringExtra("device");
        fixedMsgSentTime = getIntent().getLongExtra("indexTime", 0);
        if (UserLoginManager.getInstance().getLoginInfo() != null) {
            mAccountRole = UserLoginManager.getInstance().getLoginInfo().getRole();
            mSellServerId = RongYunUserInfoManager.getInstance(getApplicationContext()).getSellServerId();
        }
        getMMGroupNumbersReq();
    }

    /**
     * Does anything only for GROUP conversations. The synchronous server call runs on the
     * AppContext executor, off the main thread. A null result is skipped; otherwise the result's
     * toString is parsed by Gson as a JSON list of GroupNumberBean.
     */
    private void getMMGroupNumbersReq() {
        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
            AppContext.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    Object object = RongYunServer.getInstance().getGroupInfoSynReq(mTargetId);
                    if (object != null) {
                        Type typeToken = new TypeToken<List<GroupNumberBean>>() {
                        }.getType();
                        List<GroupNumberBean> groupNumberBeans = new Gson().fromJson(object.toString(), typeToken);
                        saveGroupNumberInfo(groupNumberBeans);
                    }
                }
            });

        }

    }

    /**
     * For each member the display name is the note name when it is non-empty, else the plain name,
     * and the portrait string is parsed to a Uri. refreshUserInfoCache then stores the entry for
     * later display. An empty list does nothing. The method is static so it needs no activity
     * instance.
     */
    public static void saveGroupNumberInfo(List<GroupNumberBean> groupNumberBeans) {
        if (groupNumberBeans.size() != 0) {
            if (groupNumberBeans.size() > 0) {
                for (GroupNumberBean groupnumber : groupNumberBeans) {
                    UserInfo user;
                    if (!TextUtils.isEmpty(groupnumber.getNoteName())) {
                        user = new UserInfo(groupnumber.getId(), groupnumber.getNoteName(), Uri.parse(groupnumber.getPortraitUri()));
                    } else {
                        user = new UserInfo(groupnumber.getId(), groupnumber.getName(), Uri.parse(groupnumber.getPortraitUri()));
                    }
                    RongUserInfoManager.getInstance().refreshUserInfoCache(user);
                }

            }
        }


    }

    /**
     * For a regular user, a target id containing "sg-" hides the menu icon (INVISIBLE keeps its
     * space) and any other id shows it; for other roles it is left untouched.
     */
    public void initView() {
        mTitle = findViewById(R.id.title);
        mTitle.setText(mConversationTitle);

        mIvRight = findViewById(R.id.iv_right);
        //仅对普通用户生效
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            if (mTargetId.contains("sg-")) {
                mIvRight.setVisibility(View.INVISIBLE);
            } else {
                mIvRight.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Builds at most one item. For a regular user, the online customer service target gets "select
     * sales support", and a target equal to the saved seller id gets "change sales consultant"; in
     * every other case the list is empty but the popup is still shown. Example: a regular user
     * chatting with the saved seller has one item at position 0, and tapping it opens
     * ChangeCustomerServiceActivity.
     */
    public void onClickMenu(View v) {
        List<OptionMenu> menus = new ArrayList<>();
        //仅对普通用户生效
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            if (mTargetId.equals(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID)) {
                OptionMenu menu = new OptionMenu(getResources().getString(R.string.String_select_sales_support));
                menus.add(menu);
            } else {
                if (mTargetId.equals(mSellServerId)) {
                    OptionMenu changeMenu = new OptionMenu(getResources().getString(R.string.String_change_sales_consultant));
                    menus.add(changeMenu);
                }
            }
        }

        MyPopupMenuView popupMenu = new MyPopupMenuView(this);
        popupMenu.setOptionMenuTextSize(16);
        popupMenu.setMenuItems(menus);
        popupMenu.setOrientation(LinearLayout.VERTICAL);
        popupMenu.showAsDropDown(mIvRight, -100, 25);
        popupMenu.show(mIvRight);
        popupMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // Position 0 is the only handled index, so the click handler checks the same
                // target conditions again to choose which screen to start; both screens report
                // back under CHANGE_AND_SELECT_SELLER.
                switch (position) {
                    case 0:
                        if (mTargetId.equals(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID)) {
                            Intent intent = new Intent(MyConversationActivity.this, SelectSupportServiceActivity.class);
                            startActivityForResult(intent, CHANGE_AND_SELECT_SELLER);
                        } else {
                            if (mTargetId.equals(mSellServerId)) {
                                Intent intent = new Intent(MyConversationActivity.this, ChangeCustomerServiceActivity.class);
                                startActivityForResult(intent, CHANGE_AND_SELECT_SELLER);
                            }
                        }
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Lets the fragment handle back first; only when its onBackPressed returns false does the
     * activity finish, and a null fragment makes the tap do nothing.
     */
    public void onClickBackImg(View v) {
        MyRongConversationFragment fragment = getFragment();
        if (fragment != null) {
            if (!fragment.onBackPressed()) {
                finish();
            }
        }
    }

    /**
     * Only the two send callbacks do work; every other event is ignored. The listener is assigned
     * inside the call so the same object can be removed later.
     */
    public void addMessageEventListener() {
        IMCenter.getInstance().addMessageEventListener(mMessageEventListener = new MessageEventListener() {
            @Override
            public void onClearMessages(ClearEvent event) {
            }

            @Override
            public void onDeleteMessage(DeleteEvent event) {
            }

            @Override
            public void onDownloadMessage(DownloadEvent event) {
            }

            @Override
            public void onInsertMessage(InsertEvent event) {
            }

            @Override
            public void onRecallEvent(RecallEvent event) {
            }

            @Override
            public void onRefreshEvent(RefreshEvent event) {
            }

            // Acts only when the event code equals 1. mMessageId removes duplicates: if id 57 is
            // reported twice, the first report stores 57 and may call sendMessage, and the second
            // matches and is skipped. The id is stored even when the target is not customer
            // service.
            @Override
            public void onSendMessage(SendEvent event) {
                if (event.getEvent() == 1) {
                    if (mMessageId != event.getMessage().getMessageId()) {
                        mMessageId = event.getMessage().getMessageId();
                        if (mTargetId.equals(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID)) {
                            sendMessage();
                        }
                    }

                }

            }

            // Follows the same event-code and duplicate-id rule as onSendMessage, for media
            // messages.
            @Override
            public void onSendMediaMessage(SendMediaEvent event) {
                if (event.getEvent() == 1) {
                    if (mMessageId != event.getMessage().getMessageId()) {
                        mMessageId = event.getMessage().getMessageId();
                        if (mTargetId.equals(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID)) {
                            sendMessage();
                        }

                    }
                }
            }
        });
    }

    /**
     * Requests 10 history messages starting from id -1 and sends them to the server as one
     * payload. msgNum is the size of the returned list, taken before any item is built.
     */
    public void sendMessage() {
        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, -1, 10, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                int number = messages.size();
                OnlineCustomerServiceBean onlineCustomerService = new OnlineCustomerServiceBean();
                Content content = new Content();
                onlineCustomerService.setMsgNum(number);
                onlineCustomerService.setVersion(2);
                content.setValid(1);
                //翻转集合
                Collections.reverse(messages);
                List<MsgItem> msgs = new ArrayList<>();
                for (Message message : messages) {
                    try {
                        MsgItem msgItem = new MsgItem();
                        msgItem.setType(message.getObjectName());
                        // Voice messages are sent as a localized placeholder text instead of
                        // audio. A content type matched by no branch still adds an item that has
                        // only its type set.
                        if (message.getContent() instanceof VoiceMessage) {
                            msgItem.setContent(getResources().getString(R.string.String_serviceClassVoice));
                        } else if (message.getContent() instanceof SightMessage) {
                            SightMsgBean sightMsg = new SightMsgBean();
                            sightMsg.setDuration(((SightMessage) message.getContent()).getDuration());
                            sightMsg.setSize(((SightMessage) message.getContent()).getSize());
                            sightMsg.setSightUrl(((SightMessage) message.getContent()).getMediaUrl().toString());
                            // The thumbnail is embedded as Base64 JPEG; getBase64 gives null when
                            // the thumbnail Uri is null or cannot be read.
                            sightMsg.setContent(getBase64(((SightMessage) message.getContent()).getThumbUri()));
                            sightMsg.setName(((SightMessage) message.getContent()).getName());
                            msgItem.setContent(sightMsg);
                        } else if (message.getContent() instanceof ImageMessage) {
                            ImgMsgBean imgMsg = new ImgMsgBean();
                            imgMsg.setImageUri(((ImageMessage) message.getContent()).getMediaUrl().toString());
                            imgMsg.setContent(getBase64(((ImageMessage) message.getContent()).getThumUri()));
                            msgItem.setContent(imgMsg);
                        } else if (message.getContent() instanceof FileMessage) {
                            FileMsgBean fileMsg = new FileMsgBean();
                            fileMsg.setName(((FileMessage) message.getContent()).getName());
                            fileMsg.setSize(((FileMessage) message.getContent()).getSize());
                            fileMsg.setFileUrl(((FileMessage) message.getContent()).getMediaUrl().toString());
                            msgItem.setContent(fileMsg);
                        } else if (message.getContent() instanceof HQVoiceMessage) {
                            HQVMsgBean HQVMsg = new HQVMsgBean();
                            HQVMsg.setName(((HQVoiceMessage) message.getContent()).getName());
                            HQVMsg.setDuration(((HQVoiceMessage) message.getContent()).getDuration());
                            HQVMsg.setRemoteUrl(((HQVoiceMessage) message.getContent()).getMediaUrl().toString());
                            msgItem.setContent(HQVMsg);
                        } else if (message.getContent() instanceof TextMessage) {
                            msgItem.setContent(((TextMessage) message.getContent()).getContent());
                        }
                        msgs.add(msgItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                content.setMsgs(msgs);
                YhUser user = new YhUser();

                // Identifies the sender by union id and nickname; portrait is sent empty and extra
                // as "1".
                RongYunUserInfoManager.UserInfo userInfo = RongYunUserInfoManager.getInstance(getApplicationContext()).getUserInfo();
                user.setId(String.valueOf(userInfo.getUnionId()));
                user.setName(userInfo.getNickName());
                user.setPortrait("");
                user.setExtra("1");
                content.setYhUser(user);
                onlineCustomerService.setContent(content);
                // The payload is the whole OnlineCustomerServiceBean serialized by Gson. In the
                // reply, String results are ignored. Other results are parsed as
                // SalesConsultantForReceptionResult, and only the exact code string compared
                // below, together with a non-empty seller id, makes the app act. Server errors are
                // ignored.
                RongYunServerHttp.getInstance().notifyTheSalesConsultantForReception(new Gson().toJson(onlineCustomerService), new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object object) {
                        if (!(object instanceof String)) {
                            SalesConsultantForReceptionResult salesConsultantForReception = new Gson().fromJson(object.toString(), SalesConsultantForReceptionResult.class);
                            if (salesConsultantForReception.getCode().equals("NEED_SIWTCH_CONVERSATION")) {
                                if (!TextUtils.isEmpty(salesConsultantForReception.getData().getSellerId())) {
                                    try {
                                        NotifyCustomersConversationBean cavsation = new NotifyCustomersConversationBean();
                                        cavsation.setData(salesConsultantForReception.getData().getSellerId());
                                        // Posting the event reaches onMainThread, which closes
                                        // this screen. Storing the seller id afterwards lets
                                        // onClickMenu match that seller on later screens.
                                        EventBus.getDefault().post(cavsation);
                                        RongYunUserInfoManager.getInstance(getApplicationContext()).setSellServerId(salesConsultantForReception.getData().getSellerId());
                                    } catch (Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }


    /**
     * Must be called before the contact picker starts, so the RESEND_SELECT_OBJ result has content
     * to send.
     */
    public void setMsgContent(MessageContent msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * Decodes the image at the Uri through MediaStore, compresses it as JPEG at quality 80 and
     * encodes it with Base64.DEFAULT, which inserts line breaks into the text. Returns null for a
     * null Uri or on any exception.
     */
    public String getBase64(Uri uri) {
        if (uri != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] jpegBytes = baos.toByteArray();// 转为byte数组
                return Base64.encodeToString(jpegBytes, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are passed only to the superclass.
        if (Activity.RESULT_OK == resultCode) {
            if (TRANS_LANG_FROM_MSG == requestCode) {
                if (null != data) {
                    // The translated text goes to the id given in "trans_arg_tag_id", using this
                    // screen's conversation type. Empty text sends nothing, and the callbacks only
                    // log.
                    String transArgMsg = data.getStringExtra("trans_arg_msg");
                    String transArgTagId = data.getStringExtra("trans_arg_tag_id");
                    if (!StringUtils.isEmpty(transArgMsg)) {
                        TextMessage content = TextMessage.obtain(transArgMsg);
                        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(transArgTagId,
                                mConversationType, content);
                        IMCenter.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {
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
            } else if (RESEND_SELECT_OBJ == requestCode) {
                // The content kept by setMsgContent goes to the picked contact;
                // CONVERSATION_TYPE_GROUP is a group.
                Conversation.ConversationType type = RongContactListActivity.CONVERSATION_TYPE_GROUP == data.getIntExtra(RongContactListActivity.SELECT_CONVERSATION_TYPE_KEY, RongContactListActivity.CONVERSATION_TYPE_GROUP)
                        ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
                // The type falls back to GROUP when the picker sets no type extra. The toasts
                // report whether the forward succeeded.
                Message message = Message.obtain(data.getStringExtra(RongContactListActivity.SELECT_ID_KEY), type, msgContent);
                IMCenter.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        ToastUtil.showTipMessage(MyConversationActivity.this, getString(R.string.translateSuccess));
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        ToastUtil.showTipMessage(MyConversationActivity.this, getString(R.string.tranlateFail));
                    }
                });
            } else if (CHANGE_AND_SELECT_SELLER == requestCode) {
                // The picked seller id is posted, and onMainThread then closes this screen.
                NotifyCustomersConversationBean cavsation = new NotifyCustomersConversationBean();
                cavsation.setData(data.getStringExtra("seller_id"));
                EventBus.getDefault().post(cavsation);
            }
        }
        // Runs for every result, including handled ones, so the superclass and its fragments still
        // receive it.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
