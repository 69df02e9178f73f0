/*
 * Shows the children of one menu node as an icon grid and opens the matching screen when one is
 * tapped. onCreate reads the menu id, the business flag and two pass-through extras from the
 * intent, looks the node up in MenuManager, and reads the title and the root "dir". It then builds
 * the item list on the shared executor and binds a FunctionAdapter back on the UI thread. A tap
 * opens another grid, a text list, a web flow or a file manager, and a file picked in the file
 * manager comes back through onActivityResult to open the hex editor. The loading dialog in
 * stateDlg is shown before the background work and dismissed 500 ms after binding or in onPause.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.FunctionAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.support.MenuManager;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.femv2.xml.mode.Menual;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShowFunctionActivity extends BaseActivity {
    private static final String TAG = ShowFunctionActivity.class.getSimpleName();
    /**
     * Intent extra keys, also read by ShowFunctionTextActivity, so both screens can open each
     * other with the same extras.
     */
    public static final String FUNCTION_BUSSNISS_KEY = "function_bussniss_key";
    public static final String FUNCTION_ID_KEY = "function_id_key";

    /**
     * Request code used for the file manager; onActivityResult acts only on results carrying it.
     */
    private static final int ACTIVITY_REQ_FILE_MANAGER = 100;

    private Menual menual;
    private TextView mTitle;
    /**
     * Root menu's "dir" attribute, set in onCreate before the background task starts, because
     * getImgRelationPath reads it while getFunctionList runs.
     */
    private String dir;
    private BusinessStateDlg stateDlg;
    private boolean isBussniss;
    /**
     * RelationPath and isUserFile are only forwarded unchanged to child screens; getStringExtra
     * replaces the "" default with null when the extra is absent.
     */
    private String RelationPath="";
    private String isUserFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageChange.setLanguage(this, LanguageChange.getLanguage());
        setContentView(R.layout.activity_show_function);
        isBussniss = getIntent().getBooleanExtra(FUNCTION_BUSSNISS_KEY, false);
        // A missing id extra falls back to 0, and getMenu decides what that yields.
        long id = getIntent().getLongExtra(FUNCTION_ID_KEY, 0);
        menual = MenuManager.getInstance().getMenu(id);
        RelationPath= getIntent().getStringExtra("RelationPath");
        isUserFile= getIntent().getStringExtra("isUserFile");
        if (menual == null) {
            Log.e(TAG, "获取菜单失败");
            finish();
        }
        String title = "";
        // Any exception here is swallowed, leaving title as "" and dir unset if the lookup fails.
        try {
            dir = JsonUtil.getString(MenuManager.getInstance().getRootMenu().getAttrObj(), "dir");
            title = JsonUtil.getString(menual.getAttrObj(), "name");
        } catch (Exception e) {
            e.toString();
        }
        if (title == null) {
            Log.e(TAG, "获取标题失败");
            finish();
        }
        mTitle = (TextView) findViewById(R.id.activity_title);
        mTitle.setText(title);
        // Shown on the UI thread before the worker starts; the UI-thread block below dismisses it
        // once the grid is bound.
        showProcessState(getResources().getString(R.string.loading), this);
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so the menu walk and the directory listing in
                // getFunctionList stay off the UI thread.
                final List<FunctionItem> functions = getFunctionList(menual);
                // A null or empty list closes the screen instead of showing an empty grid.
                if ((functions == null) || (functions.size() < 1)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    return;
                }
                // Every item with an image path is checked with checkResSyn; the first path that
                // fails ends the screen before any grid is shown.
                for (FunctionItem item : functions) {
                    if (item.getImgPath() != null && !LocalResManager.getInstance().checkResSyn(item.getImgPath())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        finish();
                        return;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // View lookup and adapter binding happen here because views may only be
                        // touched on the UI thread.
                        GridView list = (GridView) findViewById(R.id.gridView);
                        FunctionAdapter functionAdapter = new FunctionAdapter(ShowFunctionActivity.this, functions, true);
                        list.setAdapter(functionAdapter);
                        dismissProcessState();

                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //监听事件项

                            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                                // A null type is ignored, because a switch on a null String
                                // throws NullPointerException. Types other than the three listed
                                // are ignored.
                                FunctionItem item = (FunctionItem) functionAdapter.getItem(position);
                                String type = item.getType();
                                if (type == null) {
                                    return;
                                }
                                switch (type) {
                                    case "image-text":
                                        // "image-text" opens this same activity for the child id
                                        // with the same flag and extras, so each tap nests one
                                        // more grid level.
                                        Intent gridIntent = new Intent(ShowFunctionActivity.this, ShowFunctionActivity.class);
                                        gridIntent.putExtra(ShowFunctionActivity.FUNCTION_ID_KEY, item.getId());
                                        gridIntent.putExtra(ShowFunctionActivity.FUNCTION_BUSSNISS_KEY, isBussniss);
                                        gridIntent.putExtra("RelationPath",RelationPath);
                                        gridIntent.putExtra("isUserFile",isUserFile);
                                        startActivity(gridIntent);
                                        break;
                                    case "data":
                                        // In business mode a web page is opened: online builds the
                                        // URL with ServerConf, offline joins the local CCDP_Web
                                        // folder, the language code and the relation path, e.g.
                                        // lan "en-US" and relation "a/b.html" give
                                        // <CCDP_Web>/en-US/a/b.html.
                                        if (isBussniss) {
                                            Log.e(TAG, item.toString());
                                            String relation = MenuManager.getInstance().getRelationUrl(item.getId());
                                            String lan = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
                                            String url = ServerConf.getResFullUrl(lan, relation);
                                            if (!Util.isOnlineVersion()) {
                                                url = FileUtils.combinePath(new String[]{AppFolderDef.getPath("CCDP_Web"), lan, relation});
                                            }
                                            Log.e(TAG, url);
                                            Intent intent = new Intent(ShowFunctionActivity.this, FlowControl.class);
                                            intent.putExtra("load_url_key", url);
                                            startActivity(intent);
                                        } else {
                                            // Otherwise the folder root/relationPath/0003 is
                                            // listed: a null listing (absent or not a directory)
                                            // does nothing, an empty one switches to
                                            // relationPath2's 0003 folder without listing it, or
                                            // logs and returns when relationPath2 is null.
                                            String Filepath = FileUtils.combinePath(true, true, new String[]{AppFolderDef.getRootDir(), item.getRelationPath(), "0003"});

                                            File file = new File(Filepath);
                                             String[] chafileList= file.list();
                                            if(chafileList!=null) {
                                                int files_numbers = 0;
                                                files_numbers = file.list().length;
                                                if ((files_numbers) < 1) {
                                                    if(item.getRelationPath2()!=null){
                                                        Filepath = FileUtils.combinePath(true, true, new String[]{AppFolderDef.getRootDir(), item.getRelationPath2(), "0003"});
                                                    } else {
                                                        Log.e(TAG, "文件不存在");
                                                        return;
                                                    }
                                                }
                                                showFileManager(Filepath);
                                            }
                                        }
                                        break;
                                    case "text":
                                        Intent textListIntent = new Intent(ShowFunctionActivity.this, ShowFunctionTextActivity.class);
                                        textListIntent.putExtra(ShowFunctionActivity.FUNCTION_ID_KEY, item.getId());
                                        textListIntent.putExtra(ShowFunctionActivity.FUNCTION_BUSSNISS_KEY, isBussniss);
                                        textListIntent.putExtra("RelationPath",RelationPath);
                                        textListIntent.putExtra("isUserFile",isUserFile);
                                        startActivity(textListIntent);
                                        break;
                                    default:
                                        break;
                                }

                            }

                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result from the file manager with data; an existing "ret_file_path"
        // opens the hex editor and skips super, anything else falls through to super.
        if (ACTIVITY_REQ_FILE_MANAGER == requestCode && RESULT_OK == resultCode && null != data) {
            String path = data.getStringExtra("ret_file_path");
            if (FileUtils.isFileExist(path)) {
                Intent intent = new Intent(this, HexEditorActivity.class);
                intent.putExtra("FILESAVEPATH", path);
                startActivity(intent);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickBackImg(View view) {
        finish();
    }

    // 显示文件管理器
    private void showFileManager(String filePath) {
        // The file manager opens with its bottom input hidden, type TYPE_SELECT, and starting at filePath.
        Intent intent = new Intent(this, FileManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_hide_btm_input_layout", true);
        bundle.putInt("type", FileManagerActivity.TYPE_SELECT);
        bundle.putString("def_file_path", filePath);
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTIVITY_REQ_FILE_MANAGER);
    }

    /**
     * Returns null when the node, its children or the root dir are missing; otherwise one
     * FunctionItem per non-null child, with a JSONException dropping only that child.
     */
    private List<FunctionItem> getFunctionList(Menual menual) {
        if (menual == null || menual.getItemArrayObj() == null) {
            return null;
        }
        List<FunctionItem> list = new ArrayList<>(menual.getItemArrayObj().length());
        String rootDir = JsonUtil.getString(MenuManager.getInstance().getRootMenu().getAttrObj(), "dir");
        if (rootDir == null) {
            return null;
        }
        // A trailing separator is removed before listing, e.g. "data/" becomes "data".
        if (rootDir.endsWith(File.separator)) {
            rootDir = rootDir.substring(0, rootDir.length() - 1);
        }
        // Listed once and reused by every isItemCanShow call in the loop below.
        List<String> siblings =  MenuManager.getInstance().getFileList(rootDir);
        for (int i = 0; i < menual.getItemArrayObj().length(); i++) {
            try {
                Object itemObj = menual.getItemArrayObj().get(i);
                if (itemObj == null) {
                    continue;
                }
                // Children of the item array are cast straight to Menual.
                Menual sub = (Menual) itemObj;

                String name = JsonUtil.getString(sub.getAttrObj(), "name");
                String ecu = JsonUtil.getString(sub.getNodeObj(), "ecu");
                String hdp = JsonUtil.getString(sub.getNodeObj(), "hdp");

                String img = getImgRelationPath(JsonUtil.getString(sub.getAttrObj(), "img"));
                String clazz = JsonUtil.getString(sub.getAttrObj(), "class");
                FunctionItem item = new FunctionItem(name, ecu, hdp, img, clazz, sub.getId());
                // Business mode keeps every child; otherwise only children that isItemCanShow
                // accepts against the listed siblings are kept.
                if (isBussniss || (!isBussniss && MenuManager.getInstance().isItemCanShow(sub.getId(), siblings))) {
                    list.add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the field makes the next showProcessState build a new dialog.
        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
            stateDlg = null;
        }
    }

    /**
     * Depends on dir having been set in onCreate; the language folder comes from the current app
     * language.
     */
    private String getImgRelationPath(String imgName) {
        //CCDP_Web/en-US/Business/static/dir/**.png
        return FileUtils.combinePath(new String[]{"CCDP_Web", LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), "Business/static", dir, imgName});
    }

    /**
     * 显示正在加载界面
     *
     */
    public void showProcessState(String msg, Context cxt) {
        // The dialog is created once and reused; the message is updated even when it is already
        // showing.
        if (null == stateDlg) {
            stateDlg = new BusinessStateDlg(cxt);
        }
        stateDlg.setMessage(msg);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }

    }

    public boolean isStateDlgShowing() {
        return null != stateDlg && stateDlg.isShowing();
    }

    public void dismissProcessState() {
        // 延迟500ms
        mTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((null != stateDlg) && stateDlg.isShowing()) {
                    if (!isFinishing()) {
                        stateDlg.dismiss();
                        stateDlg = null;
                    }
                }
            }
        }, 500);
    }
}
