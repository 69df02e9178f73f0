/*
 * Shows another user's profile, chosen by the "user_id_key" extra: nickname, avatar, description,
 * service hours, services and brand logos, plus an action button that depends on how the logged-in
 * user relates to that profile. Data arrives in two passes. loadUserInfo first builds a TechInfo
 * from the local SQLite cache and renders it, or shows a progress dialog when nothing is cached.
 * loadDataFromServer then fetches the detail, writes it back to the cache and renders again. The
 * shared techInfo field feeds both renders and onClick, which reads its relation to add a friend,
 * accept a request or open a chat, and updates it after each successful request.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.BrandListAdapter;
import com.lanmerel.femv2.adapter.ServerListAdapter;
import com.lanmerel.femv2.model.tech.DelFriendEvent;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.TechInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.CircleImageView;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.femv2.ui.CustomeGridView;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import io.rong.imlib.model.Conversation;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示技术员信息界面
 */

public class FriendInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FriendInfoActivity";
    /**
     * 返回
     */
    public TextView mBackTv;
    /**
     * 设置
     */
    public TextView mMoreTv;
    /**
     * 名字
     */
    public TextView mNickTv;
    /**
     * 头像
     */
    public CircleImageView mIconImg;
    /**
     * 品牌信息
     */
    public GridView mBrandGv;
    /**
     * 服务信息
     */
    public CustomeGridView mServerGv;
    /**
     * 描述信息
     */
    public TextView mDescTv;
    /**
     * 服务时间
     */
    public TextView mServerTimeTv;
    /**
     * 受欢迎
     */
    public TextView mPopularityTv;
    /**
     * 解决问题
     */
    public TextView mResolvedTv;
    /**
     * 发送消息
     */
    public Button mSendBtn;
    /**
     * 同意远程
     */
    public Switch mRemoteSwt;

    /**
     * Holds the profile shown on screen. It stays null until the cache or the server supplies
     * data, and a server result replaces it entirely. onClick reads and changes its relation.
     */
    private TechInfo techInfo;

    private CustomProgressDialog mProgressDialog;

    //品牌适配器
    private BrandListAdapter mAdapter;
    //需要查看的用户id
    private int uid;

    /**
     * Set to the activity itself in onCreate and used for Picasso, dialogs, toasts and intents.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initView and loadUserInfo because both paths reach code that uses
        // mContext.
        mContext = this;
        setContentView(R.layout.activity_friend_info);
        initView();
        Intent intent = getIntent();
        // Becomes -1 when the extra is absent, and the cache and server lookups then run with -1.
        uid = intent.getIntExtra("user_id_key", -1);

        // Must run after uid is read, since every cache key and the server request use it.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 请求访问用户信息
     */
    public static final int REQ_DETAIL_ACTIVITY = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the settings screen started from onClick with this request code. It needs
        // RESULT_OK, non-null data and a true "del_user_flag_key" before it acts.
        if (REQ_DETAIL_ACTIVITY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    boolean isDel = data.getBooleanExtra("del_user_flag_key", false);
                    if (isDel) {
                        // Posts the viewed uid so listeners can remove that friend, then closes
                        // this profile.
                        EventBus.getDefault().post(new DelFriendEvent(uid));
                        finish();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no login info it returns at once, so neither the cached render, the dialog nor the
     * server request happens. Otherwise it renders from the cache when a cached user row exists
     * and always ends by requesting fresh data.
     */
    private void loadUserInfo() {

        LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();

        if (loginInfo == null) return;
        JSONObject userInfo = SqliteHelper.getInstance().getUserInfo(uid);
        String currentId = String.valueOf(loginInfo.getUserId());
        String otherUserId = String.valueOf(uid);

        if(userInfo != null) { //有数据先显示，后面再更新
            techInfo = new TechInfo(JsonUtil.getInt(userInfo, "id"),
                    JsonUtil.getString(userInfo, "nick_name"),
                    JsonUtil.getString(userInfo, "avatar"));

            JSONArray arrayAsId = SqliteHelper.getInstance().getUserAdeptsList(techInfo.getUserId());
            if(arrayAsId != null) {
                // The cache's link rows carry the linked id under "id_b", and those ids select the
                // full brand rows.
                int[] adeptIds = jsonArray2intArray(arrayAsId);
                JSONArray arrayAsDetail = SqliteHelper.getInstance().getAdeptsList(adeptIds);
                // A row that cannot be read as a JSONObject is logged and skipped, so the list can
                // be shorter than the query result.
                List<TechInfo.Brand> brands = new ArrayList<>(arrayAsDetail.length());
                for (int i = 0; i < arrayAsDetail.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) arrayAsDetail.get(i);
                        TechInfo.Brand brand = new TechInfo.Brand(JsonUtil.getInt(jsonObject, "id"),
                                JsonUtil.getString(jsonObject, "name"),
                                JsonUtil.getString(jsonObject, "logo"));
                        brands.add(brand);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Brands are set only when the cache has a link list for this user.
                techInfo.setBrands(brands);
            }

            JSONArray arrayAsService = SqliteHelper.getInstance().getUserServicesList(techInfo.getUserId());
            if(arrayAsService != null) {
                // The same two-step lookup as for brands: link rows give ids, and the ids select
                // service rows carrying id and name.
                int[] serviceIds = jsonArray2intArray(arrayAsService);
                JSONArray serviceDetails = SqliteHelper.getInstance().getServicesList(serviceIds);
                List<TechInfo.Service> services = new ArrayList<>(serviceDetails.length());
                for (int i = 0; i < serviceDetails.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) serviceDetails.get(i);
                        TechInfo.Service service = new TechInfo.Service(JsonUtil.getInt(jsonObject, "id"),
                                JsonUtil.getString(jsonObject, "name"));

                        services.add(service);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                techInfo.setServices(services);
            }

            // Description and start and end times come from a separate cache row. If that row is
            // missing, they stay unset and updateUI skips those fields.
            JSONObject serviceInfo = SqliteHelper.getInstance().getUserServiceInfo(techInfo.getUserId());
            if(serviceInfo != null) {
                techInfo.setDescription(JsonUtil.getString(serviceInfo, "description"));
                techInfo.setStartTime(JsonUtil.getString(serviceInfo, "time_start"));
                techInfo.setEndTime(JsonUtil.getString(serviceInfo, "time_end"));
            }

            // The cached relation is keyed by the pair (logged-in id, viewed id). Viewing yourself
            // forces -1 so the button is hidden and the settings entry is shown.
            int relation = SqliteHelper.getInstance().getUserRelation(loginInfo.getUserId(), techInfo.getUserId());
            if(loginInfo.getUserId() == techInfo.getUserId()) {
                relation = -1;
            }

            techInfo.setRelation(relation);

            updateUI(techInfo);

        } else {
            // With no cached row there is nothing to show yet. The dialog stays up until either
            // server callback closes it.
            showProgressDialog();
        }

        // Runs after the cached render as well, so a cached screen is refreshed once the server
        // answers.
        loadDataFromServer(currentId, otherUserId);
    }

    /**
     * Reads "id_b" from each element in order. For example, [{"id_b":3},{"id_b":7}] gives {3, 7}.
     * An element that fails to read leaves 0 at its index, and an empty array gives an empty
     * result.
     */
    private int[] jsonArray2intArray(JSONArray array) {
        int[] result = new int[array.length()];
        for(int i = 0; i < array.length(); i ++) {
            try {
                JSONObject object = (JSONObject) array.get(i);
                result[i] = JsonUtil.getInt(object, "id_b");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取用户详情信息，更新用户信息
     */
    private void loadDataFromServer(final String currentId, final String otherUserId) {
        RongYunServer.getInstance().searchUserDetailInfo(currentId, otherUserId, new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                // Closed before parsing, so the dialog also goes away when the result yields no
                // TechInfo.
                closeProgressDialog();
                TechInfo obtained = TechInfo.obtain(uid, (JSONObject) result);

                // A null parse leaves the cached render and the earlier techInfo in place.
                if (null == obtained) {
                    return;
                }
                techInfo = obtained;

                // Service info is written before the link lists, so the next cached pass can
                // rebuild description and hours.
                SqliteHelper.getInstance().insertUserServiceInfo(techInfo.getUserId(), techInfo.getStartTime(),
                        techInfo.getEndTime(), techInfo.getDescription());

                List<TechInfo.Brand> brands = techInfo.getBrands();

                int[] adeptIds;
                // A missing brand list is stored as an empty id array rather than skipped. The
                // service list below is handled the same way.
                if (brands != null) {
                    adeptIds = new int[brands.size()];
                    for (int i = 0; i < brands.size(); i++) {
                        adeptIds[i] = brands.get(i).getId();
                    }
                } else {
                    adeptIds = new int[0];
                }

                SqliteHelper.getInstance().insertAndSynUserAdepts(techInfo.getUserId(), adeptIds);

                List<TechInfo.Service> services = techInfo.getServices();

                int[] serviceIds;
                if (services != null) {
                    serviceIds = new int[services.size()];
                    for (int i = 0; i < services.size(); i++) {
                        serviceIds[i] = services.get(i).getId();
                    }
                } else {
                    serviceIds = new int[0];
                }
                SqliteHelper.getInstance().insertAndSynUserServices(techInfo.getUserId(), serviceIds);

                // currentId is the logged-in id as text, parsed back here so that viewing your own
                // profile gets relation -1, as in the cached pass.
                if (Integer.parseInt(currentId) == techInfo.getUserId()) {
                    //如果查看好友的id和登录的id相同，修改按钮类型为不显示
                    techInfo.setRelation(-1);
                }

                // The relation written to the cache right after this includes the -1 override. The
                // next cached pass therefore shows the same button state.
                updateUI(techInfo);

                SqliteHelper.getInstance().insertUserRelation(Integer.parseInt(currentId),
                        techInfo.getUserId(), techInfo.getRelation());

            }

            @Override
            public void onError(String errString) {
                // On failure, any cached render stays on screen and only a toast is added.
                closeProgressDialog();
                ToastUtil.showTipMessage(FriendInfoActivity.this, getString(R.string.loadDataFailed));
            }
        });
    }

    /**
     * Binds the views and routes clicks on back, more, send and the remote switch to onClick. It
     * also adds a scroll listener that settles the brand grid on a row boundary when scrolling
     * stops.
     */
    private void initView() {

        mBackTv = (TextView) findViewById(R.id.turn_back_img);
        mMoreTv = (TextView) findViewById(R.id.more_tv);
        mIconImg = (CircleImageView) findViewById(R.id.cover_user_photo);
        mNickTv = (TextView) findViewById(R.id.nick_name_tv);
        mBrandGv = (GridView) findViewById(R.id.brandList_gv);
        mServerGv = (CustomeGridView) findViewById(R.id.serveList_gv);
        mDescTv = (TextView) findViewById(R.id.description_tv);
        mServerTimeTv = (TextView) findViewById(R.id.server_time_tv);
        mPopularityTv = (TextView) findViewById(R.id.popularity);
        mResolvedTv = (TextView) findViewById(R.id.resolvedCount);
        mSendBtn = (Button) findViewById(R.id.send_msg);
        mRemoteSwt = (Switch) findViewById(R.id.remote_switch);

        //添加监听
        mBackTv.setOnClickListener(this);
        mMoreTv.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mRemoteSwt.setOnClickListener(this);

        //设置滚动监听
        mBrandGv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once the scroll goes idle, if the first visible item is scrolled more than 30 px
                // above the top, the grid moves on by 4 positions (one row at four columns).
                // For example, first visible 8 at top -45 gives setSelection(12), and top -10
                // gives 8.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    int selection = view.getFirstVisiblePosition();
                    View itemView = view.getChildAt(0);
                    if (itemView != null && itemView.getTop() < -30) {
                        selection += 4;
                    }

                    view.setSelection(selection);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id. The back, more and send ids each have a branch.
        int id = v.getId();
        if (id == R.id.turn_back_img) {
            //退出 设置
            finish();
        } else if (id == R.id.more_tv) {
            // Opens the settings screen for this uid with REQ_DETAIL_ACTIVITY, so its result comes
            // back through onActivityResult.
            Intent intent = new Intent(mContext, UserInfoSettingActivity.class);
            intent.putExtra("user_id_key", uid);
            startActivityForResult(intent, REQ_DETAIL_ACTIVITY);
        } else if (id == R.id.send_msg) {
            //选择"发送消息"按钮后触发的逻辑判断
            LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
            // Without login info nothing is sent and only a toast appears.
            if (loginInfo == null) {
                ToastUtil.showTipMessage(this, getString(R.string.getUserLoginInfoFailed));
                return;
            }
            // Relations 1 and -1 have no branch here. setButtonButtonType disables the button for
            // 1 and hides it for -1.
            switch (techInfo.getRelation()) {
                case 0:
                case 3:
                    // Relations 0 and 3 send a friend request. On success the button becomes a
                    // disabled "waiting for verification" label and the relation moves to 1.
                    showProgressDialog();

                    RongYunServer.getInstance().addFriend(String.valueOf(loginInfo.getUserId()), String.valueOf(uid),
                            new IRSHttpReqCallback() {
                                @Override
                                public void onResult(Object result) {
                                    closeProgressDialog();
                                    mSendBtn.setText(getString(R.string.waitingForFriendsToVerify));
                                    mSendBtn.setTag(getString(R.string.waitingForFriendsToVerify));
                                    mSendBtn.setEnabled(false);
                                    ToastUtil.showTipMessage(mContext, getString(R.string.applyAddFriendSuccess));
                                    techInfo.setRelation(1);
                                    // Caches the new relation so reopening this profile before the
                                    // server answers shows the pending state.
                                    SqliteHelper.getInstance().insertUserRelation(loginInfo.getUserId(), uid, techInfo.getRelation());
                                }

                                @Override
                                public void onError(String errString) {
                                    closeProgressDialog();
                                    ToastUtil.showTipMessage(mContext, getString(R.string.applyAddFriendFail));
                                }
                            });
                    break;
                case 2:
                    // Friends open a private conversation. The nickname goes in as "title", the
                    // lowercased PRIVATE type name as "ConversationType", and the viewed id as
                    // "targetId".
                    Bundle bundle = new Bundle();
                    bundle.putString("title", techInfo.getNickName());
                    Intent intent = new Intent(FriendInfoActivity.this, MyConversationActivity.class);
                    intent.putExtra("ConversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                    intent.putExtra("targetId", String.valueOf(techInfo.getUserId()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 4:
                    showProgressDialog();

                    // Relation 4 accepts a pending request. On success the relation becomes 2, the
                    // label switches to "send message" and the settings entry appears. The button
                    // is already enabled from setButtonButtonType.
                    RongYunServer.getInstance().acceptFriend(String.valueOf(loginInfo.getUserId()), String.valueOf(uid),
                            new IRSHttpReqCallback() {
                                @Override
                                public void onResult(Object result) {
                                    closeProgressDialog();
                                    mSendBtn.setText(getString(R.string.sendMessage));
                                    mSendBtn.setTag(getString(R.string.sendMessage));
                                    ToastUtil.showTipMessage(mContext, getString(R.string.addFriendSuccess));
                                    mMoreTv.setVisibility(View.VISIBLE);
                                    techInfo.setRelation(2);
                                    SqliteHelper.getInstance().insertUserRelation(loginInfo.getUserId(), uid, techInfo.getRelation());
                                }

                                @Override
                                public void onError(String errString) {
                                    closeProgressDialog();
                                    ToastUtil.showTipMessage(mContext, getString(R.string.addFriendFail));
                                }
                            });
                    break;
            }
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // Created once and reused, so repeated calls show the same dialog instead of stacking new
        // ones.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mContext);
        }
        mProgressDialog.dismissAndShowImg(true);
        mProgressDialog.setCancelable(false);
        // The message is set to "" before showing, and setCancelable(false) keeps the user from
        // dismissing it until a callback calls closeProgressDialog.
        mProgressDialog.setMessage("").show();
    }

    /**
     * 关闭进度条
     */
    private void closeProgressDialog() {
        // Dismisses only when showing, so calling it when the dialog was never created or shown
        // does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * 设置按钮类型
     *
     * @param relation
     */
    private void setButtonButtonType(int relation) {
        // -1代表自己，1代表已加好友，待对方验证，0、3、4代表陌生人，2代表好友
        //默认显示按钮
        mSendBtn.setVisibility(View.VISIBLE);
        // Resets to visible, enabled and settings hidden before the switch, so each render starts
        // from the same default. A relation with no case, such as 5, keeps that default with
        // whatever label the button had before.
        mSendBtn.setEnabled(true);
        mMoreTv.setVisibility(View.GONE);
        switch (relation) {
            case -1:
                mSendBtn.setVisibility(View.GONE);
                mMoreTv.setVisibility(View.VISIBLE);
                break;
            case 1:
                mSendBtn.setText(getString(R.string.waitingForFriendsToVerify));
                mSendBtn.setTag(getString(R.string.waitingForFriendsToVerify));
                mSendBtn.setEnabled(false);
                break;
            case 0:
            case 3:
                mSendBtn.setText(getString(R.string.addFriend));
                mSendBtn.setTag(getString(R.string.addFriend));
                mMoreTv.setVisibility(View.GONE);
                break;
            case 2:
                mSendBtn.setText(getString(R.string.sendMessage));
                mSendBtn.setTag(getString(R.string.sendMessage));
                mMoreTv.setVisibility(View.VISIBLE);
                break;
            case 4:
                mSendBtn.setText(getString(R.string.addFriend));
                mSendBtn.setTag(getString(R.string.addFriend));
                mMoreTv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the button from the relation, the nickname and the avatar, using placeholder and error
     * images. Each optional section is filled only when its data is present. A second render with
     * an empty description or service list therefore keeps the text or adapter from the first
     * render.
     */
    private synchronized void updateUI(TechInfo techInfo) {

        //根据用户关系，设置按钮类型
        setButtonButtonType(techInfo.getRelation());

        mNickTv.setText(techInfo.getNickName());
        Picasso.with(mContext)
                .load(RongYunServer.getInstance().getAvatarUrl(techInfo.getAvatar()))
                .placeholder(R.mipmap.loading_img)
                .error(R.mipmap.load_img_failed)
                .into(mIconImg);

        //加载数据
        List<TechInfo.Brand> brandList = techInfo.getBrands();
        List<TechInfo.Service> serviceList = techInfo.getServices();
        String startTime = techInfo.getStartTime();
        String endTime = techInfo.getEndTime();

        if (!TextUtils.isEmpty(techInfo.getDescription())) {
            // The description is stored Base64-encoded. Its UTF-8 bytes are decoded, and the
            // result is turned into a String with the platform default charset.
            String descr = new String(Base64.decodeBase64(
                    (techInfo.getDescription().getBytes(Charset.forName("utf-8")))));
            mDescTv.setText(descr);
        }
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            // Both times must be non-empty. For example, "09:00" and "18:00" give "09:00-18:00".
            mServerTimeTv.setText(String.format("%s-%s", startTime, endTime));
        }
        if (serviceList != null && serviceList.size() > 0) {
            List<String> serviceNameList = new ArrayList<>();
            for (TechInfo.Service service : serviceList) {
                serviceNameList.add(service.getName());
            }
            // A new adapter holding only the service names is built on every render that has
            // services.
            ServerListAdapter serverAdapter = new ServerListAdapter(mContext, R.layout.server_name_list_item,
                    serviceNameList);
            mServerGv.setAdapter(serverAdapter);
        }

        if (brandList != null && brandList.size() > 0) {
            // The brand adapter is created once and reused. Each render replaces its data with the
            // brands' logo values, in list order.
            if (null == mAdapter) {
                mAdapter = new BrandListAdapter(this);
            }
            List<String> brandIconList = new ArrayList<>();
            for (TechInfo.Brand brand : brandList) {
                brandIconList.add(brand.getLogo());
            }

            mAdapter.setData(brandIconList);
            mBrandGv.setAdapter(mAdapter);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from LanguageChange, so string resources
        // resolve in that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
