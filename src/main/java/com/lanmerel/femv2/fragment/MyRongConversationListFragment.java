/*
 * Extends the RongCloud kit's conversation list and shapes it by the login role read from
 * UserLoginManager: sales, tech, or regular user. Lifecycle hooks, pull-to-refresh and load-more
 * each re-read the login state, insert special rows (online customer service, reception hall, the
 * bound seller's private chat and the group named "sg-" plus the user's union id), and for sales
 * page in customers ten at a time. refreshList then fetches names and portraits in one batch call
 * and writes them into RongUserInfoManager's cache, and the LiveData observer in subscribeUi
 * filters the rows before handing them to the adapter. Tapping a row opens MyConversationActivity,
 * except that a regular user with no bound seller first gets a dialog to bind one by device number
 * or employee id. The role, the bound-seller flag and the paging fields are shared state across
 * all of these paths, and getLoginInfoDataAndInit must run before any method that reads
 * userInfoManager.
 */
package com.lanmerel.femv2.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.activity.tech.SealSearchActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.model.tech.UserInfoCacheManager;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.BatchConversationInfo;
import com.lanmerel.femv2.rongcloud.bean.BindSellerByDeviceNameBean;
import com.lanmerel.femv2.rongcloud.bean.BindSellerByEmployeeId;
import com.lanmerel.femv2.rongcloud.bean.ChangeSellerBean;
import com.lanmerel.femv2.rongcloud.bean.CustomersInfoWithSalesPagesBean;
import com.lanmerel.femv2.rongcloud.bean.NotifyCustomersConversationBean;
import com.lanmerel.femv2.rongcloud.bean.SaleReceptionSuccessfulSessionBean;
import com.lanmerel.femv2.rongcloud.bean.SpecialConversationBean;
import com.lanmerel.femv2.rongcloud.message.NotifyCustomersOfConversationMsg;
import com.lanmerel.femv2.rongcloud.resources.ResourceConstDefine;
import com.lanmerel.femv2.rongcloud.viewModel.MyConversationListViewModel;
import com.lanmerel.femv2.ui.TwoOptionSwitch;
import com.lanmerel.femv2.ui.dlg.CustomWindowDialog;
import com.lanmerel.femv2.ui.dlg.InputMoreDescriptionDlg;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.config.ConversationListBehaviorListener;
import io.rong.imkit.config.DataProcessor;
import io.rong.imkit.conversationlist.ConversationListFragment;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imkit.widget.refresh.api.RefreshLayout;
import io.rong.imkit.widget.refresh.listener.OnLoadMoreListener;
import io.rong.imkit.widget.refresh.listener.OnRefreshListener;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyRongConversationListFragment extends ConversationListFragment implements View.OnClickListener {

    private static final String TAG = "MyRongConversationListFragment";
    /**
     * Assigned only in getLoginInfoDataAndInit, so it stays null until that runs; refreshList,
     * addOnlineConversation, createTechGroupConversation and the long-click handler all
     * dereference it.
     */
    private RongYunUserInfoManager userInfoManager;
    private MyConversationListViewModel mCustomViewModel;
    protected DataProcessor<Conversation> mDataFilter;
    /**
     * Built when the fragment object is constructed; its only use is the 500 ms delayed
     * refreshList in onResume.
     */
    private Handler handler = new Handler();
    /**
     * True only when the stored sell server id is non-null and non-empty. getLoginInfoDataAndInit
     * recomputes it on every call, and it decides what a regular user's tap does and which special
     * rows subscribeUi strips out.
     */
    private boolean isHasSellServerBind=false;
    /**
     * Guards addSellerCustomersConversation so that only one chain of page requests runs at a
     * time. The worker thread clears it when its request finishes.
     */
    private boolean isQuerying = false;
    private boolean isChangeSeller = false;
    /**
     * Holds -1 until login info is read. -1 matches no LoginRolesType value, so every role branch
     * in this class does nothing while it is unset.
     */
    private int mAccountRole = -1;
    /**
     * Read once in onCreate from shared data key "bind_dev_name", defaulting to empty. When it is
     * empty, addOnlineConversation skips the server lookup and shows the online customer service
     * row instead.
     */
    private String deviceName = "";
    /**
     * Page number last returned by the server. Callers ask for mCurrentPageNum + 1 only while it
     * is below mTotalPages.
     */
    private int mCurrentPageNum=1;
    /**
     * -1 means no page has been fetched since the last reset, and callers then start again at page
     * 1. For example, after page 2 of 5 the next request is page 3, and after page 5 of 5 no
     * request is made.
     */
    private int mTotalPages=-1;
    /**
     * Set asynchronously by handleUserMessage to the sent time of the newest message in the "sg-"
     * group, or to oldMessageTime when that group has no history.
     */
    public long destMessageTime;
    /**
     * Fallback that handleUserMessage assigns to destMessageTime when the history query returns no
     * messages.
     */
    public long oldMessageTime = 1662542712112L;
    /**
     * 0 selects binding by device number and 1 selects binding by employee id. The option switch
     * in showConsultationWindow writes it and the OK button reads it; because it is a field, it
     * keeps its value from one dialog to the next until the switch reports a change.
     */
    private int bindSellerType = 0;
    /**
     * Replaced each time showConsultationWindow runs. Button handlers and server callbacks dismiss
     * whichever instance is current.
     */
    private CustomWindowDialog mCustomWindowDialog;
    private TextView mTitle;

    private ImageView mIvBack;
    private ImageView ivSearchRight;
    /**
     * Kept in a field so that onDestroy can remove the same instance from IMCenter.
     */
    private RongIMClient.OnReceiveMessageWrapperListener mReceiveMessageListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first, then the EventBus registration, so the three
        // onMainThread subscribers can receive events; onDestroy unregisters.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        //获取设备名
        deviceName = SharedDataManager.crop().getSharedData(AppContext.getInstance()).get("bind_dev_name", "");

        // The view model has to exist before getLoginInfoDataAndInit, because that method pushes
        // the role, seller id and union id into it.
        initCustomViewModel();
        // Sets mAccountRole before onViewCreated calls initView, so the title and search icon
        // match the role when the view first appears.
        getLoginInfoDataAndInit();
        //去获取会话列表数据
        if (mCustomViewModel != null) {
            mCustomViewModel.getConversationList(false, false, 0);
        }

        // The listener reacts to seller notifications by opening the seller chat and reloading the
        // list; onDestroy removes it.
        initMessageListener();
        addOnClickListener();
    }



    /**
     * Sets the title and the search icon from mAccountRole. The second block overrides the first:
     * a tech account first gets the customer service title and then the "my client" title with a
     * visible search icon. A sales account gets "my client" with search shown, a regular user gets
     * customer service with search INVISIBLE, and role -1 leaves the layout's defaults. The back
     * arrow is always hidden.
     */
    public void initView(View view) {
        mIvBack = view.findViewById(R.id.setting_back);
        // The arrow is made invisible rather than removed, so the toolbar keeps its layout.
        mIvBack.setVisibility(View.INVISIBLE);

        ivSearchRight = view.findViewById(R.id.app_bar_right_iv);
        ivSearchRight.setImageResource(R.drawable.ic_rc_search);
        // The fragment itself is the click listener; onClick dispatches on R.id.app_bar_right_iv.
        ivSearchRight.setOnClickListener(this);

        mTitle = view.findViewById(R.id.activity_title);
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue()) {
            mTitle.setText(getResources().getString(R.string.string_my_client));
        } else if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue() ||
                mAccountRole == TechCircleAction.LoginRolesType.LOGIN_TECH.getValue()) {
            mTitle.setText(getResources().getString(R.string.string_my_customer_service));
        }

        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue() ||
                mAccountRole == TechCircleAction.LoginRolesType.LOGIN_TECH.getValue()) {
            ivSearchRight.setVisibility(View.VISIBLE);
            mTitle.setText(getResources().getString(R.string.string_my_client));
        } else if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            mTitle.setText(getResources().getString(R.string.string_my_customer_service));
            ivSearchRight.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * On each return to the screen, requests the list, re-reads login state in case the bound
     * seller or role has changed, re-adds the special rows, continues customer paging for sales,
     * and after 500 ms fetches display names for the ids gathered in the view model.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mCustomViewModel != null) {
            mCustomViewModel.getConversationList(false, false, 0);
        }

        getLoginInfoDataAndInit();
        addSpecifiedConversation();

        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue()) {
            // Picks the page to load. With mTotalPages at -1 it loads page 1; with current 2 of 4
            // it loads page 3; with current 4 of 4 it loads nothing, so pages already fetched are
            // not reloaded on resume.
            if (mTotalPages == -1) {
                addSellerCustomers(1);
            }
            else {
                if (mCurrentPageNum < mTotalPages) {
                    addSellerCustomers(mCurrentPageNum + 1);
                }
            }
        }

        // refreshList reads the union and group id builders from the view model, so this call is
        // delayed 500 ms behind the list requests above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        },500);

        //获取当前用户资料中的语言
        AppContext.getExecutorService().execute(() -> {
            // Runs on the app executor because the wrapper's profile call is made off the main
            // thread here.
            RongCloudWrapper.getInstance().getMyUserProfileLanguage();
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rebuilds the list from scratch. Customer info is cleared before the list is requested, so
     * rows from a previous seller binding are dropped. Unlike initView, a regular user's search
     * icon is set to GONE. This method depends on mTitle and ivSearchRight, which initView sets.
     */
    public void loadData() {

        //先清理客户列表，再重新读取会话列表
        if (mCustomViewModel != null) {
            // Must run before getConversationList so the new request does not merge with stale
            // customer entries.
            mCustomViewModel.cleanCustomersInfoList();
            //去获取会话列表数据
            mCustomViewModel.getConversationList(false, false, 0);
        }

        getLoginInfoDataAndInit();
        addSpecifiedConversation();
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue() ||
                mAccountRole == TechCircleAction.LoginRolesType.LOGIN_TECH.getValue()) {
            mTitle.setText(getResources().getString(R.string.string_my_client));
            ivSearchRight.setVisibility(View.VISIBLE);
        } else if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            mTitle.setText(getResources().getString(R.string.string_my_customer_service));

            ivSearchRight.setVisibility(View.GONE);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mRefreshLayout belongs to the parent fragment and is only available after
        // super.onViewCreated, so the listeners are attached after that call.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Pull to refresh. Sales reset paging and reload customers; regular users re-check their
        // seller binding; then the view model refreshes. Tech accounts only get the view model
        // refresh.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue()) {
                    // Because this resets mTotalPages to -1, the next check always picks page 1
                    // and the else branch is not reached on this path.
                    forceRefreshCustomersList();
                    if (mTotalPages == -1) {
                        addSellerCustomers(1);
                    }
                    else {
                        if (mCurrentPageNum < mTotalPages) {
                            addSellerCustomers(mCurrentPageNum + 1);
                        }
                    }
                } else if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
                    addOnlineConversation();
                }

                mCustomViewModel.refresh();
                // The spinner stops after a fixed 1000 ms whether or not the requests above have
                // answered.
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //完成本次刷新数据
                        mRefreshLayout.finishRefresh();
                    }
                }, 1000);

            }
        });


        // Load-more follows the same paging rule as onResume, with no reset, and then asks the
        // view model for the next batch of local conversations. The footer closes after a fixed
        // 1000 ms.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue()) {
                    if (mTotalPages == -1) {
                        addSellerCustomers(1);
                    }
                    else {
                        if (mCurrentPageNum < mTotalPages) {
                            addSellerCustomers(mCurrentPageNum + 1);
                        }
                    }
                } else if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
                    addOnlineConversation();
                }
                // The two true flags and the 0 differ from the false, false, 0 used everywhere
                // else in this class, which only asks for the first batch.
                mCustomViewModel.getConversationList(true, true, 0);
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //完成本次加载数据
                        mRefreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });

        // Runs last, after the refresh listeners are in place; it also refreshes mAccountRole from
        // the login info.
        subscribeUi();
    }

    /**
     * Puts paging back to its initial state so that the next addSellerCustomers call starts from
     * page 1.
     */
    private void forceRefreshCustomersList() {
        mCurrentPageNum = 1;
        mTotalPages = -1;
    }

    /**
     * The builders are read on the calling thread and serialized inside the executor task, so
     * their contents are whatever they hold when the task runs. When both are empty, no request is
     * made. Otherwise it makes one synchronous batch call, caches groups and then users, and asks
     * the view model to refresh so that rows rebind with the cached names.
     */
    public void refreshList() {
        StringBuilder unionIdBuilder = mCustomViewModel.getUnionIdBuilder();
        StringBuilder groupIdBuilder = mCustomViewModel.getGroupIdBuilder();
        AppContext.getExecutorService().execute(new Runnable() {

            @Override

            public void run() {


                // Either builder being non-empty is enough. The other one is sent as an empty
                // string.
                if (!TextUtils.isEmpty(unionIdBuilder.toString()) || !TextUtils.isEmpty(groupIdBuilder.toString())) {

                    Object resultReport = RongYunServerHttp.getInstance().getBatchConversationInfoSynReq(unionIdBuilder.toString(), groupIdBuilder.toString(), userInfoManager.getUnionId());

                    if (resultReport != null) {

                        Gson gson = new Gson();
                        // The response's string form is parsed as JSON into BatchConversationInfo.
                        // A malformed body throws inside the executor task and is not caught here.
                        BatchConversationInfo batchConversationInfo = gson.fromJson(resultReport.toString(), BatchConversationInfo.class);
                        saveGroupInfo(batchConversationInfo.getGroups());
                        saveUserInfo(batchConversationInfo.getUsers());
                        mCustomViewModel.refresh();
                    }
                }
            }

        });
    }

    /**
     * Expects a non-null list. For each entry the note name wins over the plain name: name "A"
     * with note "B" caches "B", and an empty note caches "A". The portrait string is parsed into a
     * Uri in both cases.
     */
    public void saveGroupInfo(List<BatchConversationInfo.GroupsBean> groups) {

        if (groups.size() != 0) {

            for (int i = 0; i < groups.size(); i++) {

                Group groupInfo;
                if (TextUtils.isEmpty(groups.get(i).getNoteName())) {

                    groupInfo = new Group(groups.get(i).getId(), groups.get(i).getName(), Uri.parse(groups.get(i).getPortraitUri()));

                } else {
                    groupInfo = new Group(groups.get(i).getId(), groups.get(i).getNoteName(), Uri.parse(groups.get(i).getPortraitUri()));
                }

                // Writing to the kit's cache is what makes the list show the new title and avatar
                // on the next rebind.
                RongUserInfoManager.getInstance().refreshGroupInfoCache(groupInfo);

            }

        }

    }

    /**
     * Same rule as saveGroupInfo, applied to users. Each entry's note name, or its name when the
     * note is empty, is written into the kit's user cache together with its portrait.
     */
    public void saveUserInfo(List<BatchConversationInfo.UsersBean> users) {

        if (users.size() != 0) {

            for (int i = 0; i < users.size(); i++) {

                UserInfo userInfo;
                if (TextUtils.isEmpty(users.get(i).getNoteName())) {
                    userInfo = new UserInfo(users.get(i).getId(), users.get(i).getName(), Uri.parse(users.get(i).getPortraitUri()));
                } else {
                    userInfo = new UserInfo(users.get(i).getId(), users.get(i).getNoteName(), Uri.parse(users.get(i).getPortraitUri()));
                }
                RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);

            }

        }

    }

    private void initCustomViewModel() {
        // ViewModelProvider keyed on this fragment returns the same instance for as long as the
        // fragment's store lives, so repeated calls do not duplicate state.
        mCustomViewModel = new ViewModelProvider(this).get(MyConversationListViewModel.class);
        mCustomViewModel.getConversationList(false, false, 0);
    }
    /**
     * Gets the shared user info manager, recomputes isHasSellServerBind, takes the role from login
     * info when there is any (otherwise keeping the previous value), and copies role, seller id
     * and union id into the view model. The last three lines run even when no user info exists.
     */
    public void getLoginInfoDataAndInit() {
        userInfoManager = RongYunUserInfoManager.getInstance(getActivity());
        if (userInfoManager.isUserInfoExists()) {
            String sellServerId = userInfoManager.getSellServerId();
            // Reset before the check so that removing a seller binding clears the flag on the next
            // call. For example, an id of "" leaves it false.
            isHasSellServerBind = false;
            if (sellServerId != null) {
                try {
                    if (!TextUtils.isEmpty(sellServerId)) {
                        isHasSellServerBind = true;
                    }
                } catch (Exception e) {

                }
            }

        }
        if (UserLoginManager.getInstance().getLoginInfo() != null) {
            mAccountRole = UserLoginManager.getInstance().getLoginInfo().getRole();
        }

        // The view model receives the role on every call, so it follows role changes picked up on
        // resume.
        mCustomViewModel.setAccountRole(mAccountRole);
        mCustomViewModel.setUserSellServerId(userInfoManager.getSellServerId());
        mCustomViewModel.setUnionId(userInfoManager.getUnionId());
    }

    /**
     * Chooses the special rows by role. Regular and tech accounts go through
     * addOnlineConversation, which itself only acts for regular users; sales get the reception
     * hall row. In every case the view model then refreshes.
     */
    public void addSpecifiedConversation() {
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            addOnlineConversation();
        } else if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue()) {
            addReceptionHallConversation();
        }
        else if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_TECH.getValue()) {
            addOnlineConversation();
        }

        mCustomViewModel.refresh();
    }

    /**
     * Only acts for regular users. With no bound seller and a known device name, it asks the
     * server which seller the device belongs to; with no device name it shows the online customer
     * service row. With a bound seller it removes the online service and select-support rows and
     * makes sure the seller's private chat exists. In all regular-user branches the "sg-" group
     * conversation is requested at the end, without waiting for the device lookup.
     */
    private void addOnlineConversation() {
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            if (!isHasSellServerBind) {

                if (!TextUtils.isEmpty(deviceName)) {
                    // With no login info this branch sends nothing and shows no fallback row.
                    if (UserLoginManager.getInstance().getLoginInfo() != null) {
                        RongYunServerHttp.getInstance().getBindSellerByDeviceName(UserLoginManager.getInstance().getLoginInfo().getUnionId(),
                                deviceName, new IRSHttpReqCallback() {

                                    @Override
                                    public void onResult(Object result) {
                                        // The reply is turned into a string and parsed as JSON. A
                                        // server answer without a union id skips the seller and
                                        // group setup.
                                        BindSellerByDeviceNameBean bindSellerByDeviceNameBean = new Gson().fromJson(result.toString(), BindSellerByDeviceNameBean.class);
                                        if (bindSellerByDeviceNameBean != null && !TextUtils.isEmpty(bindSellerByDeviceNameBean.getUnionId())) {

                                            handleSellConversation(bindSellerByDeviceNameBean.getUnionId());
                                            createTechGroupConversation();

                                        }

                                        // Runs after any parsed reply, whether or not a seller was
                                        // found, so the online customer service conversation is
                                        // removed once the server has answered.
                                        removeConversation(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TYPE, ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID);

                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        // A failed lookup falls back to the online customer
                                        // service row, the same as having no device name.
                                        handleAddOnlineCustomerService();
                                    }
                                });
                    }
                } else {
                    handleAddOnlineCustomerService();
                }
            } else {

                // A bound user no longer needs the generic support entries, so both are deleted
                // from local storage before the seller chat is ensured.
                removeConversation(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TYPE, ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID);
                removeConversation(ResourceConstDefine.SELECT_SUPPORT_TYPE, ResourceConstDefine.SELECT_SUPPORT_TARGET_ID);

                handleSellConversation(userInfoManager.getSellServerId());
            }

            createTechGroupConversation();

        }
    }

    /**
     * Lists local conversations and calls createSellConversation only when none is a PRIVATE
     * conversation whose target is sellServerId. sellServerId must be non-null because equals is
     * called on it. A one-element array is used because the anonymous callback can only capture
     * effectively final locals. A list error is ignored.
     */
    public void handleSellConversation(String sellServerId) {
        boolean[] isHasSell = {false};
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {

                for (Conversation c : conversations) {
                    if (c != null && c.getConversationType() == Conversation.ConversationType.PRIVATE &&
                            sellServerId.equals(c.getTargetId())) {
                        isHasSell[0] = true;
                    }
                }
                if (!isHasSell[0]) {
                    createSellConversation(sellServerId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    /**
     * Fetches the seller's profile, prefers the note name over the name, caches the UserInfo, and
     * asks the view model to create a PRIVATE conversation row. A missing login gives a null union
     * id in the request.
     */
    public void createSellConversation(String sellId) {
        String unionId = null;
        if (UserLoginManager.getInstance().getLoginInfo() != null) {
            unionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();
        }
        RongYunServer.getInstance().getBatchConversationInfo(sellId, "", unionId, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                try {
                    Gson gson = new Gson();
                    BatchConversationInfo batchConversationInfo = gson.fromJson(result.toString(), BatchConversationInfo.class);
                    // An empty users list throws here; the catch below logs it, so no row is
                    // created.
                    String sellName = batchConversationInfo.getUsers().get(0).getName();

                    String sellNoteName = batchConversationInfo.getUsers().get(0).getNoteName();
                    if (TextUtils.isEmpty(sellNoteName)) {
                        sellNoteName = sellName;
                    }

                    //将信息保存至内存中
                    UserInfo userInfo = new UserInfo(sellId, sellNoteName,
                            Uri.parse(batchConversationInfo.getUsers().get(0).getPortraitUri()));
                    RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);

                    mCustomViewModel.createSpecifiedConversation(Conversation.ConversationType.PRIVATE, sellId, sellNoteName, batchConversationInfo.getUsers().get(0).getPortraitUri(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Inside finally, so the id is saved as the bound seller even when parsing or
                    // row creation fails. It is not saved when the request itself reports an
                    // error.
                    RongYunUserInfoManager.getInstance(getActivity()).setSellServerId(sellId);
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });

    }

    /**
     * Shows the online customer service row, removes the change-seller entry from the view model
     * if such a conversation can be looked up, and pins the online service conversation to the
     * top.
     */
    public void handleAddOnlineCustomerService() {
        addOnlineCustomerService();
        refreshConversationListbyFrament(ResourceConstDefine.CHANGE_SELLER_TYPE, ResourceConstDefine.CHANGE_SELLER_TARGET_ID);
        RongIMClient.getInstance().setConversationToTop(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TYPE, ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID, true, true, null);

    }


    /**
     * Only for regular users with a non-empty bound seller. The lookup runs on a cached thread
     * pool with the group id "sg-" plus the union id.
     */
    public void handleUserMessage() {
        if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
            if (userInfoManager.getSellServerId() != null && !TextUtils.isEmpty(userInfoManager.getSellServerId())) {
                ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        handleUserMessage(Conversation.ConversationType.PRIVATE, "sg-" + userInfoManager.getUnionId(), userInfoManager.getSellServerId());
                    }
                });

            }
        }


    }

    /**
     * The conversationType and sellServerId arguments are not read. Any id without "sg-" is
     * ignored. It asks for one GROUP history message starting from id -1 and stores its sent time
     * in destMessageTime once the callback runs; errors leave the field as it was.
     */
    public void handleUserMessage(Conversation.ConversationType conversationType, String unionId, String sellServerId) {

        if (!unionId.contains("sg-")) {
            return;
        }
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP, unionId, -1, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages.size() > 0) {
                    // With a count of 1 the list holds at most one message, so index 0 is the only
                    // candidate.
                    destMessageTime = messages.get(0).getSentTime();
                } else {
                    destMessageTime = oldMessageTime;
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });

    }

    /**
     * Fetches info for the group named "sg-" plus the user info manager's union id, while the
     * request's own union id comes from the login info. If at least one group comes back, its note
     * name or name and portrait are cached and a GROUP row is created.
     */
    public void createTechGroupConversation() {
        String unionId = null;
        if (UserLoginManager.getInstance().getLoginInfo() != null) {
            unionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();
        }
        RongYunServer.getInstance().getBatchConversationInfo("", "sg-" + userInfoManager.getUnionId(), unionId, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                try {
                    Gson gson = new Gson();
                    BatchConversationInfo batchConversationInfo = gson.fromJson(result.toString(), BatchConversationInfo.class);
                    if (batchConversationInfo!= null) {
                        if (batchConversationInfo.getGroups().size() > 0) {
                            String groupName = batchConversationInfo.getGroups().get(0).getName();

                            String groupNoteName = batchConversationInfo.getGroups().get(0).getNoteName();
                            if (TextUtils.isEmpty(groupNoteName)) {
                                groupNoteName = groupName;
                            }

                            //将信息保存至内存中
                            Group groupInfo = new Group("sg-"+ userInfoManager.getUnionId(), groupNoteName,
                                    Uri.parse(batchConversationInfo.getGroups().get(0).getPortraitUri()));
                            RongUserInfoManager.getInstance().refreshGroupInfoCache(groupInfo);

                            // The same "sg-" id is used for the cache entry and for the row, so
                            // the row finds its title in the cache.
                            mCustomViewModel.createSpecifiedConversation(Conversation.ConversationType.GROUP, "sg-" + userInfoManager.getUnionId(),
                                    groupNoteName, batchConversationInfo.getGroups().get(0).getPortraitUri(), 0);

                            // The group is pinned only for users who already have a seller bound.
                            if (!TextUtils.isEmpty(userInfoManager.getSellServerId())) {
                                RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.GROUP,
                                        "sg-" + userInfoManager.getUnionId(), true, true, null);
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });

    }

    /**
     * Adds the reception hall row and pins it right away, using the cached group portrait or an
     * empty avatar when nothing is cached. It then fetches the group's info so the cache is filled
     * for later calls. Login info must be present, since it is dereferenced without a check.
     */
    public void addReceptionHallConversation() {

        //查找内存中的group信息，如果加载不出来，就使用默认头像
        Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID);
        // An empty string is used when the group is not yet in the kit's memory cache.
        String sUri;
        if (groupInfo != null) {
            sUri = groupInfo.getPortraitUri().toString();
        } else {
            sUri = "";
        }
        SpecialConversationBean specialConversationBean = new SpecialConversationBean();
        specialConversationBean.setConversationType(ResourceConstDefine.RECEPTION_HALL_SERVICE_TYPE);
        specialConversationBean.setUnionId(ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID);
        specialConversationBean.setDisplayName(ResourceConstDefine.getReceptionHallServiceTitle(getActivity()));
        specialConversationBean.setUserAvatar(sUri);
        specialConversationBean.setUnreadCount(0);
        mCustomViewModel.addSpecialConversation(specialConversationBean);
        RongIMClient.getInstance().setConversationToTop(ResourceConstDefine.RECEPTION_HALL_SERVICE_TYPE, ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID, true, true, null);


        String unionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();

        RongYunServer.getInstance().getBatchConversationInfo("", ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID, unionId, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                Gson gson = new Gson();
                BatchConversationInfo batchConversationInfo = gson.fromJson(result.toString(), BatchConversationInfo.class);
                // Only the cache is updated here; the already-added row picks up the new portrait
                // when it is next rebound.
                saveGroupInfo(batchConversationInfo.getGroups());

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Single entry point used by the lifecycle and refresh paths; all paging goes through
     * addSellerCustomersConversation.
     */
    public void addSellerCustomers(int pagenum) {
        addSellerCustomersConversation(pagenum);
    }


    /**
     * Adds a select-support row with no avatar and no unread count. Unlike the other special rows,
     * it is not pinned.
     */
    public void addSelectSupportService() {

        SpecialConversationBean specialConversationBean = new SpecialConversationBean();
        specialConversationBean.setConversationType(ResourceConstDefine.SELECT_SUPPORT_TYPE);
        specialConversationBean.setUnionId(ResourceConstDefine.SELECT_SUPPORT_TARGET_ID);
        specialConversationBean.setDisplayName(ResourceConstDefine.getSelectSupportTitle(getActivity()));
        specialConversationBean.setUserAvatar("");
        specialConversationBean.setUnreadCount(0);
        mCustomViewModel.addSpecialConversation(specialConversationBean);
    }

    /**
     * Adds the online customer service row with an empty avatar. Pinning is done by
     * handleAddOnlineCustomerService.
     */
    public void addOnlineCustomerService() {

        SpecialConversationBean specialConversationBean = new SpecialConversationBean();
        specialConversationBean.setConversationType(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TYPE);
        specialConversationBean.setUnionId(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID);
        specialConversationBean.setDisplayName(ResourceConstDefine.getOnlineCustomerServiceTitle(getActivity()));
        specialConversationBean.setUserAvatar("");
        specialConversationBean.setUnreadCount(0);
        mCustomViewModel.addSpecialConversation(specialConversationBean);
    }

    /**
     * The avatar comes from UserInfoCacheManager when it has an entry for the change-seller id,
     * and is empty otherwise. The row is pinned after it is added.
     */
    public void addChangeCustomerService() {
        UserInfo userInfo = UserInfoCacheManager.getUserInfo(ResourceConstDefine.CHANGE_SELLER_TARGET_ID);
        SpecialConversationBean specialConversationBean = new SpecialConversationBean();
        specialConversationBean.setConversationType(ResourceConstDefine.CHANGE_SELLER_TYPE);
        specialConversationBean.setUnionId(ResourceConstDefine.CHANGE_SELLER_TARGET_ID);
        specialConversationBean.setUserAvatar(userInfo != null ? userInfo.getPortraitUri().toString() : "");
        specialConversationBean.setDisplayName(ResourceConstDefine.getchangeSellerTitle(getActivity()));
        specialConversationBean.setUnreadCount(0);
        mCustomViewModel.addSpecialConversation(specialConversationBean);
        RongIMClient.getInstance().setConversationToTop(ResourceConstDefine.CHANGE_SELLER_TYPE, ResourceConstDefine.CHANGE_SELLER_TARGET_ID, true, true, null);
    }

    /**
     * Loads one page of ten customers on a worker thread, adds them as conversations, then chains
     * to the next page until the server says none remain. For example, with 3 pages starting at 1,
     * it loads 1, then 2, then 3, ending with mCurrentPageNum 3 and mTotalPages 3. A later resume
     * then requests nothing.
     */
    public void addSellerCustomersConversation(int pagenum) {

        // The check and the set happen on the calling thread; a second call arriving while a chain
        // is running returns at once.
        if (!isQuerying) {
            isQuerying = true;
        } else {
            return;
        }

        try {
            ThreadCachePoolUtil.getInstance().execute(
                    new Runnable() {

                        @Override

                        public void run() {

                            // A synchronous call, so it has to stay off the main thread.
                            Object resultReport = RongYunServerHttp.getInstance().getSynSellerCustomersByPage
                                    (userInfoManager.getUnionId(), pagenum, 10);

                            if (resultReport != null) {
                                Gson gson = new Gson();
                                CustomersInfoWithSalesPagesBean customersInfoBean = gson.fromJson
                                        (resultReport.toString(), CustomersInfoWithSalesPagesBean.class);
                                // Rows are added and the view model refreshed before the paging
                                // fields change.
                                mCustomViewModel.addSalesBatchConversations(customersInfoBean.getList());

                                mCustomViewModel.refresh();

                                // Cleared before the recursive call below; otherwise that call
                                // would hit the guard and stop the chain after the first page.
                                isQuerying = false;
                                mCurrentPageNum = customersInfoBean.getPageNum();
                                mTotalPages = customersInfoBean.getPages();
                                // Uses the server's numbers rather than pagenum, so the chain
                                // follows whatever page the server reports.
                                if (customersInfoBean.getPageNum() < customersInfoBean.getPages()) {
                                    addSellerCustomersConversation(mCurrentPageNum + 1);
                                } else {
                                    isQuerying = false;
                                }
                            } else {
                                // A null reply ends the chain and leaves the paging fields as they
                                // were, so the same page is requested again next time.
                                isQuerying = false;
                            }
                        }

                    });
        } catch (Exception exception) {
            exception.printStackTrace();
            // Only a failure to submit the task reaches this catch, and it releases the guard.
            isQuerying = false;

        }
    }

    @Override
    protected void subscribeUi() {
        if (UserLoginManager.getInstance().getLoginInfo() == null) {
            return;
        }
        mAccountRole = UserLoginManager.getInstance().getLoginInfo().getRole();
        mCustomViewModel.getConversationList(false, false, 0);
        // For regular users with a bound seller, each emission has the online customer service and
        // reception hall rows removed from local storage, from the view model's special list and
        // from the emitted list itself. The list then goes to the adapter.
        mCustomViewModel.getConversationListLiveData().observe(getViewLifecycleOwner(), new Observer<List<BaseUiConversation>>() {
            @Override
            public void onChanged(List<BaseUiConversation> list) {
                if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
                    if (isHasSellServerBind) {
                        if (list.size() > 0) {
                            // Iterates over a copy because rows are removed from list during the
                            // loop.
                            for (BaseUiConversation c : new ArrayList<>(list)) {
                                Conversation conversation = c.mCore;
                                if (conversation != null) {
                                    if (conversation.getConversationType() == ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TYPE &&
                                            ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID.equals(conversation.getTargetId())) {
                                        removeConversation(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TYPE, ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID);
                                        mCustomViewModel.removeSpecialConversation(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID);
                                        list.remove(c);
                                    } else if (conversation.getConversationType() == ResourceConstDefine.RECEPTION_HALL_SERVICE_TYPE &&
                                            ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID.equals(conversation.getTargetId())) {

                                        removeConversation(ResourceConstDefine.RECEPTION_HALL_SERVICE_TYPE, ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID);
                                        mCustomViewModel.removeSpecialConversation(ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID);
                                        list.remove(c);

                                    }
                                }
                            }
                        }
                    }
                }

                // Every role reaches this line; only bound regular users have their list filtered
                // first.
                mAdapter.setDataCollection(list);
            }
        });
    }

    /**
     * Ignores positions outside the adapter. A regular user with no bound seller gets the binding
     * dialog; everyone else opens the chat directly.
     */
    @Override
    public void onItemClick(View view, ViewHolder holder, int position) {
        BaseUiConversation conversation = null;
        if (position >= 0 && position < mAdapter.getItemCount()) {
            conversation = mAdapter.getItem(position);

            if (mAccountRole == TechCircleAction.LoginRolesType.LOGIN_REGULAR_USER.getValue()) {
                if (!isHasSellServerBind) {
                    showConsultationWindow(conversation);
                } else {
                    startConversationActivity(conversation);
                }
            } else {
                startConversationActivity(conversation);
            }
        }
    }

    /**
     * MyConversationActivity receives the title in a bundle, the lowercased type name and the
     * target id. NEW_TASK and CLEAR_TOP bring an existing instance forward rather than stacking
     * another.
     */
    public void startConversationActivity(BaseUiConversation conversation) {
        Bundle bundle = new Bundle();
        bundle.putString("title", conversation.mCore.getConversationTitle());
        Intent intent = new Intent(getActivity(), MyConversationActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ConversationType", conversation.mCore.getConversationType().getName().toLowerCase());
        intent.putExtra("targetId", conversation.mCore.getTargetId());
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Builds the seller-binding dialog. In device mode the number sent is the selected type prefix
     * followed by the typed text; in employee mode the typed id is sent as is. The prefix lives in
     * a one-element array so that the radio and image listeners can change it.
     */
    public void showConsultationWindow(BaseUiConversation uiConversation) {
        final String[] devicePrefix = {""};

        devicePrefix[0] = TechCircleAction.DeviceType.ACDP2.getValue();

        mCustomWindowDialog = new CustomWindowDialog(getActivity(), R.style.CustomDialogEx);
        mCustomWindowDialog.withContentView(R.layout.item_new_seller_request_dialog);
        View view = mCustomWindowDialog.getContentView();

        TextView tvTitle = view.findViewById(R.id.tv_title);

        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvContentDescription = view.findViewById(R.id.tv_content_description);
        EditText etInput = view.findViewById(R.id.et_input);
        TextView tvYet = view.findViewById(R.id.tv_yet);


        TextView cancelBtn = view.findViewById(R.id.cancel_btn);
        TextView okBtn = view.findViewById(R.id.ok_btn);
        ImageView ivDeviceType = view.findViewById(R.id.iv_device_type);
        RadioGroup radioGroup = view.findViewById(R.id.rg_layout);

        tvTitle.setText(getResources().getString(R.string.String_find_your_support));
        tvYet.setPaintFlags(tvYet.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        tvYet.getPaint().setAntiAlias(true);
        //设备编号和专办人ID
        LinearLayout llDeviceNumber = view.findViewById(R.id.ll_device_number);
        LinearLayout llEmployeeId = view.findViewById(R.id.ll_employee_id);
        EditText etInputEmployeeId = view.findViewById(R.id.et_input_employee_id);


        // bindSellerType changes only when the switch reports a selection; opening the dialog does
        // not reset it.
        TwoOptionSwitch optionSwitch = view.findViewById(R.id.optionSwitch);

        // 监听选项变化
        optionSwitch.setOnOptionSelectedListener((index, option) -> {
            if (index == 0) {
                // 选中设备编号
                bindSellerType = 0;
                llDeviceNumber.setVisibility(View.VISIBLE);
                llEmployeeId.setVisibility(View.GONE);
            } else {
                // 选中专办人ID
                bindSellerType = 1;
                llDeviceNumber.setVisibility(View.GONE);
                llEmployeeId.setVisibility(View.VISIBLE);
            }
        });

        // After check(R.id.rb_one), getCheckedRadioButtonId returns rb_one, so the dialog opens
        // with the ACDP2 prefix and image. The change listener is attached afterwards, so this
        // initial check does not trigger it.
        radioGroup.check(R.id.rb_one);
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_one) {
            devicePrefix[0] = TechCircleAction.DeviceType.ACDP2.getValue();
            ivDeviceType.setImageResource(R.mipmap.imag_acdp2);//rb_one
        } else {
            devicePrefix[0] = TechCircleAction.DeviceType.ACDP.getValue();
            ivDeviceType.setImageResource(R.mipmap.imag_acdp);//rb_two
        }

        // Keeps the prefix and the preview image in step with the radio selection. An id that is
        // neither button leaves both unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_one) {
                    devicePrefix[0] = TechCircleAction.DeviceType.ACDP2.getValue();
                    ivDeviceType.setImageResource(R.mipmap.imag_acdp2);
                } else if (checkedId == R.id.rb_two) {
                    devicePrefix[0] = TechCircleAction.DeviceType.ACDP.getValue();
                    ivDeviceType.setImageResource(R.mipmap.imag_acdp);
                }
            }
        });

        // Shows the full-size picture of whichever type the prefix currently names.
        ivDeviceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (devicePrefix[0].equals(TechCircleAction.DeviceType.ACDP2.getValue())) {
                    showImagePreviewDialog(R.mipmap.imag_acdp2);
                } else {
                    showImagePreviewDialog(R.mipmap.imag_acdp);
                }
            }
        });

        // Closes the dialog, sets TechCircleAction.noDeviceEnteredForConsultation, and opens the
        // tapped conversation without binding a seller.
        tvYet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomWindowDialog.dismiss();
                TechCircleAction.noDeviceEnteredForConsultation = true;
                Bundle bundle = new Bundle();
                bundle.putString("title", uiConversation.mCore.getConversationTitle());
                Intent intent;

                intent = new Intent(getActivity(), MyConversationActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ConversationType", uiConversation.mCore.getConversationType().getName().toLowerCase());
                intent.putExtra("targetId", uiConversation.mCore.getTargetId());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomWindowDialog.dismiss();
            }
        });

        // Reads bindSellerType to choose the request. Empty input shows a toast and sends nothing.
        // Only JSONObject replies are handled; any other reply type leaves the dialog open without
        // feedback.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bindSellerType == 0) {
                    if (!TextUtils.isEmpty(etInput.getText())) {
                        // Login info is dereferenced without a check, so this path requires a
                        // logged-in user.
                        RongYunServerHttp.getInstance().getBindSellerByDeviceName
                                (UserLoginManager.getInstance().getLoginInfo().getUnionId(),
                                        devicePrefix[0] + etInput.getText(), new IRSHttpReqCallback() {

                                            @Override
                                            public void onResult(Object result) {
                                                //返回的可能是string
                                                if (result instanceof JSONObject) {
                                                    JSONObject reply = (JSONObject) result;
                                                    if (reply.has("status")) {
                                                        try {
                                                            // A resigned seller opens the tapped conversation
                                                            // with the device number as an extra, and no binding
                                                            // is made.
                                                            if ("SELLER_RESIGNED".equals(reply.getString("status"))) {
                                                                mCustomWindowDialog.dismiss();
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("title", uiConversation.mCore.getConversationTitle());
                                                                Intent intent;

                                                                intent = new Intent(getActivity(), MyConversationActivity.class);

                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                intent.putExtra("ConversationType", uiConversation.mCore.getConversationType().getName().toLowerCase());
                                                                intent.putExtra("targetId", uiConversation.mCore.getTargetId());
                                                                intent.putExtra("device", devicePrefix[0] + etInput.getText());
                                                                intent.putExtras(bundle);
                                                                getActivity().startActivity(intent);
                                                                return;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // Reached when the reply has no status, or a status
                                                    // other than SELLER_RESIGNED, or the status could
                                                    // not be read. In each case the reply is parsed as a
                                                    // binding.
                                                    mCustomWindowDialog.dismiss();
                                                    BindSellerByDeviceNameBean bindSellerByDeviceNameBean = new Gson().fromJson(result.toString(), BindSellerByDeviceNameBean.class);
                                                    if (bindSellerByDeviceNameBean != null && !TextUtils.isEmpty(bindSellerByDeviceNameBean.getUnionId())) {
                                                        // Makes sure a local private chat with the seller
                                                        // exists, then opens it, passing the full device
                                                        // number.
                                                        handleSellConversation(bindSellerByDeviceNameBean.getUnionId());

                                                        startNewConversation(bindSellerByDeviceNameBean.getUnionId(), devicePrefix[0] + etInput.getText());
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(String errorMsg) {
                                                // The server's error text is shown inside the
                                                // dialog, and the dialog stays open so the user can
                                                // retry.
                                                tvContentDescription.setVisibility(View.VISIBLE);
                                                tvContentDescription.setText(errorMsg);

                                            }
                                        });
                    } else {
                        ToastUtil.showTipMessage(getActivity(), getResources().getString(R.string.string_enter_your_device_number));
                    }
                } else {
                    // The whole string is only checked for being empty; its length is not checked.
                    if (TextUtils.isEmpty(etInputEmployeeId.getText().toString())) {
                        ToastUtil.showTipMessage(getActivity(), getResources().getString(R.string.String_enter_4_digit_employee_id));
                    } else {
                        RongYunServerHttp.getInstance().bindSellerByEmployeeNumber
                                (UserLoginManager.getInstance().getLoginInfo().getUnionId(),
                                        etInputEmployeeId.getText().toString(), new IRSHttpReqCallback() {

                                            @Override
                                            public void onResult(Object result) {
                                                //返回的可能是string
                                                if (result instanceof JSONObject) {
                                                    JSONObject reply = (JSONObject) result;
                                                    // Any status ends handling here: SELLER_RESIGNED
                                                    // closes the dialog and other statuses show the
                                                    // reply's content. Only a reply without a status
                                                    // goes on to be parsed as a binding.
                                                    if (reply.has("status")) {
                                                        try {
                                                            if ("SELLER_RESIGNED".equals(reply.getString("status"))) {
                                                                mCustomWindowDialog.dismiss();
                                                                return;
                                                            }else {

                                                                tvContentDescription.setText(reply.getString("content"));
                                                                return;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    mCustomWindowDialog.dismiss();
                                                    BindSellerByEmployeeId bindSellerByEmployeeId = new Gson().fromJson(result.toString(), BindSellerByEmployeeId.class);
                                                    if (bindSellerByEmployeeId != null) {
                                                        if (bindSellerByEmployeeId.getUnionId() != null && !TextUtils.isEmpty(bindSellerByEmployeeId.getUnionId())) {

                                                            // Saved before the conversation is created, so the
                                                            // next getLoginInfoDataAndInit sees the user as
                                                            // bound.
                                                            RongYunUserInfoManager.getInstance(getActivity()).setSellServerId(bindSellerByEmployeeId.getUnionId());

                                                            //创建会话
                                                            handleSellConversation(bindSellerByEmployeeId.getUnionId());
                                                            // The null device number means the activity receives
                                                            // a null device extra.
                                                            startNewConversation(bindSellerByEmployeeId.getUnionId(), null);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(String errorMsg) {
                                                tvContentDescription.setVisibility(View.VISIBLE);
                                                tvContentDescription.setText(errorMsg);

                                            }
                                        });
                    }
                }

            }
        });
        // A centered 300 by 300 dp dialog that closes on back and on a touch outside it.
        mCustomWindowDialog.withGravity(Gravity.CENTER).withWidth(ScreenUtil.dp2px(300)).
                withHeight(ScreenUtil.dp2px(300)).withCancelable(true)
                .withCanceledOnTouchOutside(true);
        mCustomWindowDialog.showDialog();
    }



    /**
     * Full-screen transparent dialog that shows the drawable through Glide. Tapping the image
     * closes it.
     */
    private void showImagePreviewDialog(int imageRes) {
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_image_preview);
        dialog.getWindow().setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );

        ImageView photoView = dialog.findViewById(R.id.photo_view);
        Glide.with(getActivity()).load(imageRes).into(photoView);
        photoView.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The reception hall and online service rows, and a bound user's seller chat, consume the long
     * press with no action. Sales and tech accounts get a remark editor for private chats and for
     * groups other than the four special ids, and the default handling is skipped. Other roles
     * fall through to the parent's behavior.
     */
    @Override
    public boolean onItemLongClick(View view, ViewHolder holder, int position) {
        BaseUiConversation conversation = null;
        if (position >= 0 && position < mAdapter.getItemCount()) {
            conversation = mAdapter.getItem(position);
            if (conversation.mCore.getTargetId().equals(ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID) ||
                    conversation.mCore.getTargetId().equals(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID)) {
                return false;
            }
            // getSellServerId is non-empty whenever isHasSellServerBind is true, so this equals
            // call has a receiver.
            if (isHasSellServerBind) {
                if (userInfoManager.getSellServerId().equals(conversation.mCore.getTargetId())) {
                    return false;
                }
            }

            //是营销或者是技术人员
            if (UserLoginManager.getInstance().getLoginInfo().getRole() == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue() ||
                    UserLoginManager.getInstance().getLoginInfo().getRole() == TechCircleAction.LoginRolesType.LOGIN_TECH.getValue()) {
                //如果是私聊
                if (conversation.mCore.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    onPortraitClickUser(holder.getContext(), conversation.mCore.getConversationType(), conversation.mCore.getTargetId());
                } else if (conversation.mCore.getConversationType() == Conversation.ConversationType.GROUP) {
                    // The special group ids get no editor, but the method still returns false
                    // below without calling super.
                    if (conversation.mCore.getTargetId().equals(ResourceConstDefine.SELECT_SUPPORT_TARGET_ID) ||
                            conversation.mCore.getTargetId().equals(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID) ||
                            conversation.mCore.getTargetId().equals(ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID) ||
                            conversation.mCore.getTargetId().equals(ResourceConstDefine.CHANGE_SELLER_TARGET_ID)) {
                    } else {
                        onPortraitClickGroup(holder.getContext(), conversation.mCore.getConversationType(), conversation.mCore.getTargetId());
                    }
                }
                return false;
            }
        }

        // Reached for regular users and for out-of-range positions.
        return super.onItemLongClick(view, holder, position);
    }

    /**
     * Listens for NotifyCustomersOfConversationMsg: it reads sellerId from the message's JSON
     * data, opens a chat with that seller, deletes the local online customer service chat, and
     * reloads the list. Other message types pass through untouched, and a missing sellerId or
     * invalid JSON is caught and logged.
     */
    public void initMessageListener() {
        // 通知销售信息

        mReceiveMessageListener = new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int i, boolean b, boolean b1) {
                try {
                    if(message.getContent() instanceof NotifyCustomersOfConversationMsg){
                        JSONObject jsonObject = new JSONObject(((NotifyCustomersOfConversationMsg)message.getContent()).getData());
                        String sellerId = jsonObject.getString("sellerId");
                        startNewConversation(sellerId, null);

                        //先清除
                        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID, new RongIMClient.ResultCallback<Boolean>() {
                            // The view model is cleaned up only after the local delete succeeds.
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                refreshConversationListbyFrament(Conversation.ConversationType.PRIVATE, ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                            }
                        });

                        // Called without waiting for the deletion above, so this reload can run
                        // before the online service row is gone.
                        loadData();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returns false for every message, including the ones handled above.
                return false;
            }
        };
        IMCenter.getInstance().addOnReceiveMessageListener(mReceiveMessageListener);
    }

    public void addOnClickListener() {
        // Installs a global behavior listener on RongIM. Every callback returns false, so it
        // consumes no click, long click or portrait event. onDestroy clears it.
        RongIM.setConversationListBehaviorListener(new ConversationListBehaviorListener() {
            @Override
            public boolean onConversationClick(Context context, View view, BaseUiConversation uiConversation) {
                return false;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, BaseUiConversation uiConversation) {
                return false;
            }

            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
                return false;
            }
        });
    }

    /**
     * Loads the user's name, note name and remark, then opens the editor. Saving sends the trimmed
     * note and memo with type 1 for a private chat and 3 otherwise. A "SUCCESS" string reply
     * refreshes the cached user: a non-empty note becomes both name and alias, an empty note
     * restores the server name with an empty alias, and the memo goes into extra.
     */
    public void onPortraitClickUser(Context context, Conversation.ConversationType conversationType, String targetId) {

        RongYunServer.getInstance().getBatchConversationInfo(targetId, "", UserLoginManager.getInstance().getLoginInfo().getUnionId(), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {

                Gson gson = new Gson();
                BatchConversationInfo batchConversationInfo = gson.fromJson(result.toString(), BatchConversationInfo.class);

                // An empty users list ends here, so no dialog is shown.
                if (batchConversationInfo.getUsers().size() <= 0) {
                    return;
                }
                String noteName = batchConversationInfo.getUsers().get(0).getNoteName();
                String memo = batchConversationInfo.getUsers().get(0).getRemark();
                String nickName = batchConversationInfo.getUsers().get(0).getName();
                new InputMoreDescriptionDlg(getActivity(), nickName, noteName, memo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the save button, which == OK_POSITION, sends the remark. Any other
                        // button just closes the dialog.
                        if (which == InputMoreDescriptionDlg.OK_POSITION) {
                            //保存按钮
                            InputMoreDescriptionDlg m = (InputMoreDescriptionDlg) dialog;
                            // This local noteName hides the one read from the server; the cache
                            // update below uses the edited value.
                            String noteName = m.getNoteNameInputStr().trim();
                            String meno = m.getMemoInputStr().trim();
                            RongYunServerHttp.getInstance().addRemark(UserLoginManager.getInstance().getLoginInfo().getUnionId(),
                                    targetId, conversationType != Conversation.ConversationType.PRIVATE ? 3 : 1, noteName, meno, new IRSHttpReqCallback() {
                                        @Override
                                        public void onResult(Object result) {
                                            if (result instanceof String) {
                                                // Only this exact string counts as success. Any
                                                // other reply, and any error, leaves the cache as it
                                                // was.
                                                if ("SUCCESS".equals(result)) {
                                                    //修改成功
                                                    if (conversationType == Conversation.ConversationType.PRIVATE) {
                                                        UserInfo userInfo;
                                                        if (!TextUtils.isEmpty(noteName)) {
                                                            userInfo = new UserInfo(targetId, noteName, Uri.parse(batchConversationInfo.getUsers().get(0).getPortraitUri()));
                                                            userInfo.setAlias(noteName);
                                                        } else {
                                                            userInfo = new UserInfo(targetId, batchConversationInfo.getUsers().get(0).getName(), Uri.parse(batchConversationInfo.getUsers().get(0).getPortraitUri()));
                                                            userInfo.setAlias("");
                                                        }
                                                        userInfo.setExtra(meno);
                                                        RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMsg) {

                                        }
                                    });
                        }

                    }

                }).show();

            }

            @Override
            public void onError(String errorMsg) {

            }
        });

    }

    /**
     * Same flow as onPortraitClickUser, applied to a group. After a successful save, the cached
     * group is named with the note, or the server name when the note is empty, and extra becomes
     * note plus ":" plus memo.
     */
    public void onPortraitClickGroup(Context context, Conversation.ConversationType conversationType, String targetId) {

        RongYunServer.getInstance().getBatchConversationInfo("", targetId, UserLoginManager.getInstance().getLoginInfo().getUnionId(), new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {

                Gson gson = new Gson();
                BatchConversationInfo batchConversationInfo = gson.fromJson(result.toString(), BatchConversationInfo.class);

                if (batchConversationInfo.getGroups().size() <= 0) {
                    return;
                }
                String noteName = batchConversationInfo.getGroups().get(0).getNoteName();
                String memo = batchConversationInfo.getGroups().get(0).getRemark();
                String nickName = batchConversationInfo.getGroups().get(0).getName();
                new InputMoreDescriptionDlg(getActivity(), nickName, noteName, memo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == InputMoreDescriptionDlg.OK_POSITION) {
                            //保存按钮
                            InputMoreDescriptionDlg m = (InputMoreDescriptionDlg) dialog;
                            String noteName = m.getNoteNameInputStr().trim();
                            String meno = m.getMemoInputStr().trim();
                            RongYunServerHttp.getInstance().addRemark(UserLoginManager.getInstance().getLoginInfo().getUnionId(),
                                    targetId, conversationType != Conversation.ConversationType.PRIVATE ? 3 : 1, noteName, meno, new IRSHttpReqCallback() {
                                        @Override
                                        public void onResult(Object result) {
                                            if (result instanceof String) {
                                                if ("SUCCESS".equals(result)) {
                                                    //修改成功
                                                    if (conversationType == Conversation.ConversationType.GROUP) {
                                                        Group groupInfo;
                                                        if (!TextUtils.isEmpty(noteName)) {
                                                            groupInfo = new Group(targetId, noteName, Uri.parse(batchConversationInfo.getGroups().get(0).getPortraitUri()));

                                                        } else {
                                                            groupInfo = new Group(targetId, batchConversationInfo.getGroups().get(0).getName(), Uri.parse(batchConversationInfo.getGroups().get(0).getPortraitUri()));

                                                        }
                                                        // For example, note "Team" and memo "vip" give
                                                        // "Team:vip", and an empty note gives ":vip".
                                                        groupInfo.setExtra(noteName + ":" + meno);
                                                        RongUserInfoManager.getInstance().refreshGroupInfoCache(groupInfo);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMsg) {

                                        }
                                    });
                        }

                    }

                }).show();

            }

            @Override
            public void onError(String errorMsg) {

            }
        });

    }

    /**
     * Delivered on the main thread by EventBus. The event's data is taken as the target user id,
     * and the chat is opened without a device number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(SaleReceptionSuccessfulSessionBean bean) {
        startNewConversation(bean.getData(), null);
    }

    /**
     * Same handling as the reception-success event: opens a private chat with the id carried in
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(NotifyCustomersConversationBean bean) {
        startNewConversation(bean.getData(), null);
    }

    /**
     * Only the value "ok" triggers work. It re-fetches info for the currently stored seller and
     * caches users and groups, so the seller row shows the new seller's name and avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(ChangeSellerBean bean) {
        if (bean.getChange().equals("ok")) {
            if (userInfoManager != null) {
                // Skipped when userInfoManager has not been assigned yet, meaning
                // getLoginInfoDataAndInit has not run.
                RongYunServer.getInstance().getBatchConversationInfo(userInfoManager.getSellServerId(), "",
                        userInfoManager.getUnionId(), new IRSHttpReqCallback() {
                            @Override
                            public void onResult(Object result) {
                                Gson gson = new Gson();
                                BatchConversationInfo batchConversationInfo = gson.fromJson(result.toString(),
                                        BatchConversationInfo.class);

                                //将信息保存至内存中
                                saveUserInfo(batchConversationInfo.getUsers());
                                saveGroupInfo(batchConversationInfo.getGroups());
                            }

                            @Override
                            public void onError(String errorMsg) {

                            }
                        });
            }
        }
    }

    /**
     * Undoes the three registrations made in onCreate. The behavior listener is set back to null
     * globally, not only for this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded so that a second unregister does not throw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        RongIM.setConversationListBehaviorListener(null);
        if (mReceiveMessageListener != null) {
            IMCenter.getInstance().removeOnReceiveMessageListener(mReceiveMessageListener);
        }
    }

    /**
     * Deletes the conversation from local storage only. The result and any error are ignored, and
     * the view model is not told; callers that need the row gone also update the view model.
     */
    public void removeConversation(Conversation.ConversationType conversationType, String targetId) {
        RongIMClient.getInstance().removeConversation(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    /**
     * If the conversation can be fetched, removes both its special entry and its row from the view
     * model. If the lookup fails, nothing changes.
     */
    public void refreshConversationListbyFrament(Conversation.ConversationType conversationType, String targetId) {
        RongIMClient.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                mCustomViewModel.removeSpecialConversation(targetId);
                mCustomViewModel.removeConversionAndRefresh(conversation);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    /**
     * Fetches the user's profile to get a title (note name, else name) and opens a PRIVATE chat
     * with that id. The device number is passed as an extra and may be null. Any failure,
     * including an empty users list, is logged and no screen opens.
     */
    public void startNewConversation(String id, String deviceNumber) {
        String unionId = null;
        if (UserLoginManager.getInstance().getLoginInfo() != null) {
            unionId = UserLoginManager.getInstance().getLoginInfo().getUnionId();
        }
        RongYunServer.getInstance().getBatchConversationInfo(id, "", unionId, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                try {
                    Gson gson = new Gson();
                    BatchConversationInfo batchConversationInfo = gson.fromJson(result.toString(), BatchConversationInfo.class);
                    String sellName = batchConversationInfo.getUsers().get(0).getName();

                    String sellNoteName = batchConversationInfo.getUsers().get(0).getNoteName();
                    if (TextUtils.isEmpty(sellNoteName)) {
                        sellNoteName = sellName;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("title", sellNoteName);
                    Intent intent = new Intent(getActivity(), MyConversationActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ConversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                    intent.putExtra("targetId", id);
                    intent.putExtra("device", deviceNumber);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Only the toolbar search icon registers this listener; every other id is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.app_bar_right_iv) {
            onSearch();
        }
    }

    /**
     * Opens the search screen with a plain intent, without passing any extras.
     */
    public void onSearch(){
        startActivity(new Intent(getActivity(), SealSearchActivity.class));
    }
}
