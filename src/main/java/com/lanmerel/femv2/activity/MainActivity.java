package com.lanmerel.femv2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.fragment.MemberFragment;
import com.lanmerel.femv2.fragment.MyRongConversationListFragment;
import com.lanmerel.femv2.fragment.TechCircleFragment;
import com.lanmerel.femv2.fragment.ToolFragment;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.log.FLog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen: the tool, tech-circle, message, learning and user-info tabs, each showing its
 * page in the fragment container.
 */
public class MainActivity extends UpdateActivity {
    private static final String TAG = "MainActivity";

    public static final int TAB_TOOL = 0;
    public static final int TAB_TECH_CIRCLE = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_LEARNING = 3;
    public static final int TAB_USER_INFO = 4;

    LinearLayout tool_layout;
    ImageView tool_img;
    TextView tool_tv;
    LinearLayout tech_circle_layout;
    TextView new_friend_unread_tv;
    ImageView tech_circle_img;
    TextView tech_circle_tv;
    LinearLayout message_layout;
    TextView unread_tv;
    ImageView message_img;
    TextView message_tv;
    ImageView learning_img;
    TextView learning_tv;
    LinearLayout user_info_layout;
    ImageView user_info_img;
    TextView user_info_tv;
    View user_info_red_point;
    View learning_red_point;

    private final Fragment[] fragments = new Fragment[5];
    private int currIndex = -1;
    private boolean isFront;
    private BusinessStateDlg stateDlg;

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unread_tv.setVisibility(View.GONE);
            new_friend_unread_tv.setVisibility(View.GONE);
            user_info_red_point.setVisibility(View.GONE);
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        AppContext.mainActivity = this;
        AppContext.getInstance().put(this);

        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tool_layout) {
                    switchFragment(TAB_TOOL);
                } else if (id == R.id.tech_circle_layout) {
                    switchFragment(TAB_TECH_CIRCLE);
                } else if (id == R.id.message_layout) {
                    switchFragment(TAB_MESSAGE);
                } else if (id == R.id.learning_layout) {
                    switchFragment(TAB_LEARNING);
                } else if (id == R.id.user_info_layout) {
                    switchFragment(TAB_USER_INFO);
                }
            }
        };
        tool_layout.setOnClickListener(tabListener);
        tech_circle_layout.setOnClickListener(tabListener);
        message_layout.setOnClickListener(tabListener);
        findViewById(R.id.learning_layout).setOnClickListener(tabListener);
        user_info_layout.setOnClickListener(tabListener);

        IntentFilter filter = new IntentFilter("user_logout_event");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, filter);
        }
        EventBus.getDefault().register(this);
        switchFragment(TAB_TOOL);
    }

    /**
     * Checks quietly for a newer app, then (see onNoUpdateApp) for newer resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsUpdateOnly = true;
        checkApkUpdate();
    }

    @Override
    protected void onNoUpdateApp() {
        checkResUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        dismissProcessState();
        AppContext.getInstance().popActivity(this);
        if (AppContext.mainActivity == this) {
            AppContext.mainActivity = null;
        }
        super.onDestroy();
    }

    /**
     * The tools tab's scan comes back here: a shop code opens the shop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null && ToolFragment.isShopQrUrl(result.getContents())) {
            ((ToolFragment) fragments[TAB_TOOL]).openShop(result.getContents().trim());
        }
    }

    public boolean isFront() {
        return isFront;
    }

    public int getCurrIndex() {
        return currIndex;
    }

    /**
     * Shows the page of the tab at index and marks that tab as selected.
     */
    public void switchFragment(int index) {
        FLog.log(TAG, "switchFragment", String.valueOf(index));
        if (index == TAB_LEARNING) {
            LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
            Intent intent = new Intent(this, LearnDetailActivity.class);
            intent.putExtra("load_url_key", ServerConf.getLearningFullUrl(
                    LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()),
                    loginInfo == null ? "" : String.valueOf(loginInfo.getUserId())));
            startActivity(intent);
            return;
        }
        View[][] tabs = {{tool_img, tool_tv}, {tech_circle_img, tech_circle_tv}, {message_img, message_tv},
                {learning_img, learning_tv}, {user_info_img, user_info_tv}};
        for (int i = 0; i < tabs.length; i++) {
            for (View v : tabs[i]) {
                v.setSelected(i == index);
            }
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currIndex >= 0 && fragments[currIndex] != null) {
            transaction.hide(fragments[currIndex]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            if (fragments[index] != null) {
                transaction.add(R.id.main_fragment_container, fragments[index]);
            }
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitAllowingStateLoss();
        currIndex = index;
    }

    /**
     * The page of each tab but the learning one, which opens its own screen.
     */
    private Fragment createFragment(int index) {
        switch (index) {
            case TAB_TOOL:
                return new ToolFragment();
            case TAB_TECH_CIRCLE:
                return new TechCircleFragment();
            case TAB_MESSAGE:
                return new MyRongConversationListFragment();
            default:
                return new MemberFragment();
        }
    }

    public void showProcessState(String msg) {
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(this);
        }
        stateDlg.setMessage(msg);
        stateDlg.showCircleBar();
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    public void dismissProcessState() {
        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
        }
    }

    public boolean isStateDlgShowing() {
        return stateDlg != null && stateDlg.isShowing();
    }

    /**
     * Writes cache/ftpPath.json: the files under UserData (paths relative to it, without the IC
     * and ISN folders), under UserData/IC and under UserData/ISN.
     */
    public static void generalFtpFilePathDesc() {
        try {
            String userData = AppFolderDef.getPath(AppFolderDef.USER_DATA);
            JSONObject obj = new JSONObject();
            obj.put("UserData", listFiles(new File(userData), "", true));
            obj.put("IC", listFiles(new File(AppFolderDef.getPath(AppFolderDef.HEX_DIR)), "", false));
            obj.put("isn", listFiles(new File(AppFolderDef.getPath(AppFolderDef.ISN)), "", false));
            String cache = AppFolderDef.getPath(AppFolderDef.CACHE);
            FileUtils.makeDirs(cache);
            FileUtils.writeFile(FileUtils.combinePath(cache, AppFolderDef.USER_DIR_LIST), obj.toString());
        } catch (Exception e) {
            FLog.log(TAG, "generalFtpFilePathDesc", e.getMessage());
        }
    }

    private static JSONArray listFiles(File dir, String relative, boolean skipDevDirs) {
        JSONArray array = new JSONArray();
        File[] files = dir.listFiles();
        if (files == null) {
            return array;
        }
        for (File f : files) {
            String path = relative + f.getName();
            if (f.isDirectory()) {
                if (skipDevDirs && relative.isEmpty()
                        && (AppFolderDef.HEX_DIR.equals(f.getName()) || AppFolderDef.ISN.equals(f.getName()))) {
                    continue;
                }
                JSONArray sub = listFiles(f, path + File.separator, false);
                for (int i = 0; i < sub.length(); i++) {
                    array.put(sub.opt(i));
                }
            } else {
                array.put(path);
            }
        }
        return array;
    }
}
