/*
 * Lists the children of one menu node as text rows and opens the matching screen when a row is
 * tapped. When the "isUserFile" extra equals "isUserFile", the rows instead come from walking the
 * menu tree for "data" nodes whose hdp or ecu contains a folder path from MenuManager's
 * directory-type map. The list is built on the shared executor and bound to a FunctionTextAdapter
 * on the UI thread. Row clicks are handled in onListItemClick, and a file picked in the file
 * manager comes back through onActivityResult to open the hex editor. The loading dialog is shown
 * first and cleared by dismissProcessState, onPause or onDestroy.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.FunctionTextAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.MenuManager;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.femv2.xml.mode.Menual;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShowFunctionTextActivity extends BaseListActivity {
    private static final String TAG = ShowFunctionTextActivity.class.getSimpleName();

    /**
     * Request code used for the file manager; onActivityResult acts only on results carrying it.
     */
    private static final int ACTIVITY_REQ_FILE_MANAGER = 100;

    private Menual menual;
    private TextView mTitle;
    private BusinessStateDlg stateDlg;
    private boolean isBussniss;
    /**
     * Forwarded unchanged to child screens; isUserFile also selects the list mode, and both become
     * null when the extra is absent.
     */
    private String RelationPath="";
    private String isUserFile="";
    /**
     * Assigned on the UI thread once loading finishes; onListItemClick reads it to map a row
     * position to its item.
     */
    private FunctionTextAdapter adapter;
    /**
     * Menu name, shown in the header and passed to the adapter together with RelationPath.
     */
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageChange.setLanguage(this, LanguageChange.getLanguage());
        setContentView(R.layout.activity_show_function_text);
        // Reads the keys defined in ShowFunctionActivity so both screens share the same extras.
        isBussniss = getIntent().getBooleanExtra(ShowFunctionActivity.FUNCTION_BUSSNISS_KEY, false);
        RelationPath= getIntent().getStringExtra("RelationPath");
        isUserFile= getIntent().getStringExtra("isUserFile");
        long id = getIntent().getLongExtra(ShowFunctionActivity.FUNCTION_ID_KEY, 0);
        menual = MenuManager.getInstance().getMenu(id);
        mTitle = (TextView) findViewById(R.id.activity_title);
        // Shown before the null checks; if finish() follows, onDestroy dismisses the dialog.
        showProcessState(getResources().getString(R.string.loading), this);
        if (menual == null) {
            Log.e(TAG, "获取菜单失败");
            finish();
            return;
        }
        title = JsonUtil.getString(menual.getAttrObj(), "name");

        if (title == null) {
            Log.e(TAG, "获取标题失败");
            finish();
            return;
        }
        mTitle.setText(title);
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final List<FunctionItem> functions;
                // Only the exact string "isUserFile" selects the folder-based list; null or any
                // other value uses the plain child list.
                if(isUserFile !=null && isUserFile.equals( "isUserFile") ) {
                   functions = getFunctionListforUserFile(menual);
                } else {
                   functions = getFunctionList(menual);
                }
                // Unlike the grid screen, an empty result keeps the screen open with no rows; this
                // runs on the worker thread, and dismissProcessState posts the dismissal to the
                // main thread.
                if (functions == null || functions.size() <= 0) {
                    dismissProcessState();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         ListView list = getListView();
                         adapter = new FunctionTextAdapter(ShowFunctionTextActivity.this, functions,title,RelationPath);
                         list.setAdapter(adapter);
                         dismissProcessState();
                    }
                });

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses only when not finishing; onDestroy handles the finishing case.
        if (stateDlg != null && stateDlg.isShowing() && !isFinishing()) {
            stateDlg.dismiss();
            stateDlg = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
            stateDlg = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        FunctionItem item = (FunctionItem) adapter.getItem(position);
        String type = item.getType();
        switch (type) {
            case "image-text":
                // "image-text" opens the grid screen for the child with the same flag and extras.
                Intent gridIntent = new Intent(ShowFunctionTextActivity.this, ShowFunctionActivity.class);
                gridIntent.putExtra(ShowFunctionActivity.FUNCTION_ID_KEY, item.getId());
                gridIntent.putExtra(ShowFunctionActivity.FUNCTION_BUSSNISS_KEY, isBussniss);
                gridIntent.putExtra("RelationPath",RelationPath);
                gridIntent.putExtra("isUserFile",isUserFile);
                startActivity(gridIntent);
                break;
            case "data":
                // Any exception in the data branch is printed and the screen stays as it was.
                try{
                if (isBussniss) {
                    Log.e(TAG, item.toString());
                    String relation = MenuManager.getInstance().getRelationUrl(item.getId());
                    String lan = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
                    String url = ServerConf.getResFullUrl(lan, relation);
                    if (!Util.isOnlineVersion()) {
                        url = FileUtils.combinePath(new String[]{AppFolderDef.getPath("CCDP_Web"), lan, relation});
                    }
                    Log.e(TAG, url);
                    Intent intent = new Intent(ShowFunctionTextActivity.this, FlowControl.class);
                    intent.putExtra("load_url_key", url);
                    startActivity(intent);
                } else {
                    // Here relationPath2 is preferred when present. The empty-folder fallback then
                    // picks relationPath.
                    String Filepath="";
                    if(item.getRelationPath2()!=null){
                        Filepath = FileUtils.combinePath(true, true, new String[]{AppFolderDef.getRootDir(), item.getRelationPath2(), "0003"});
                    }else {
                        Filepath = FileUtils.combinePath(true, true, new String[]{AppFolderDef.getRootDir(), item.getRelationPath(), "0003"});
                    }

                    // A null listing (folder absent or not a directory) does nothing; a non-empty
                    // folder is opened in the file manager.
                    File file = new File(Filepath);
                    String[] chafileList= file.list();
                    if(chafileList!=null) {
                        int files_numbers = 0;
                        files_numbers = file.list().length;
                        if ((files_numbers) < 1) {
                            // The fallback folder is opened without being listed, e.g. an empty
                            // root/p2/0003 leads to root/p1/0003 when relationPath is p1.
                            if(item.getRelationPath2()!=null){
                                Filepath = FileUtils.combinePath(true, true, new String[]{AppFolderDef.getRootDir(), item.getRelationPath(), "0003"});
                            } else {
                                Log.e(TAG, "文件不存在");
                                return;
                            }
                        }
                        showFileManager(Filepath);
                    }
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "text":
                // "text" opens this same activity for the child id, so each tap nests one more
                // list level.
                Intent textListIntent = new Intent(ShowFunctionTextActivity.this, ShowFunctionTextActivity.class);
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

    // 显示文件管理器
    private void showFileManager(String filePath) {
        // The file manager opens with its bottom input hidden, type TYPE_SELECT, and starting at
        // filePath.
        Intent intent = new Intent(this, FileManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_hide_btm_input_layout", true);
        bundle.putInt("type", FileManagerActivity.TYPE_SELECT);
        bundle.putString("def_file_path", filePath);
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTIVITY_REQ_FILE_MANAGER);
    }

    /**
     * Lists every non-null child with no visibility filter and no image. ecu and hdp come from the
     * node object, where ParserMenual puts them, and help text is attached to each item.
     */
    private List<FunctionItem> getFunctionList(Menual menual) {
        if (menual == null || menual.getItemArrayObj() == null) {
            return null;
        }
        List<FunctionItem> list = new ArrayList<>(menual.getItemArrayObj().length());

        for (int i = 0; i < menual.getItemArrayObj().length(); i++) {
            try {
                Object itemObj = menual.getItemArrayObj().get(i);
                if (itemObj == null) {
                    continue;
                }
                Menual sub = (Menual) itemObj;

                String name = JsonUtil.getString(sub.getAttrObj(), "name");
                String ecu = JsonUtil.getString(sub.getNodeObj(), "ecu");
                String hdp = JsonUtil.getString(sub.getNodeObj(), "hdp");
                String clazz = JsonUtil.getString(sub.getAttrObj(), "class");
                FunctionItem item = new FunctionItem(name, ecu, hdp, null, clazz, sub.getId());
                item.setHelp(JsonUtil.getString(sub.getAttrObj(), "help"));
                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }
    /**
     * These flags are reset for each folder path, so at most one hdp match and one ecu match are
     * added per path.
     */
    private boolean isHasHDPPath = false;
    private boolean isHasECUPath = false;
    /**
     * The result list is held in a field, cleared at the start of each getFunctionListforUserFile
     * call and returned as is; checkmenu appends to it on the worker thread.
     */
    List<FunctionItem> functionLs = new ArrayList<FunctionItem>();
    /**
     * Each path in each value list of the directory map gets its own tree walk, so one node can be
     * added once for every path it matches.
     */
    private List<FunctionItem> getFunctionListforUserFile(Menual menual) {
        if (menual == null || menual.getItemArrayObj() == null) {
            return null;
        }
        functionLs.clear();
        menual.getItemArrayObj().length();
        Map<String, List<String>> map = MenuManager.getInstance().getDirTypeListMap();
        try {
            Iterator<Map.Entry<String, List<String>>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                List<String> listS = iterator.next().getValue();
                for (int l = 0; l < listS.size(); l++) {
                    String strPath = listS.get(l);
                    // Every "/0003" in the path is removed, e.g. "x/ECU1/0003" becomes "x/ECU1",
                    // which is then matched by substring against hdp and ecu.
                    strPath =strPath.replace("/0003", "");
                    isHasHDPPath = false;
                    isHasECUPath = false;
                    checkmenu(menual ,strPath);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return functionLs;
    }

    /**
     * Depth-first walk: a node whose class is "data" is a leaf tested against str, and any other
     * node recurses into each of its children in order. For one path, the first leaf whose hdp
     * contains str is added and sets isHasHDPPath. Later leaves can then match only through ecu,
     * until one ecu match sets isHasECUPath. Example with str "A/B": a leaf with hdp "A/B/x" is
     * added; a second leaf with hdp "A/B/y" and ecu "A/B/z" is added through ecu; a third leaf
     * matching either way adds nothing.
     */
    private void checkmenu(Menual menual, String str)throws JSONException{
        String clazz = JsonUtil.getString(menual.getAttrObj(), "class");
        if(clazz.equals("data")) {
            String ecu = JsonUtil.getString(menual.getNodeObj(), "ecu");
            String hdp = JsonUtil.getString(menual.getNodeObj(), "hdp");
            String name = JsonUtil.getString(menual.getAttrObj(), "name");
            if (hdp != null) {
                // hdp is tested first, and the return keeps one leaf from being added through both
                // hdp and ecu.
                if(hdp.contains(str) && !isHasHDPPath){
                    isHasHDPPath =true;
                    FunctionItem item = new FunctionItem(name, ecu, hdp,null,clazz,menual.getId());
                    functionLs.add(item);
                    return ;
                }
            }
            if (ecu!= null) {
                if(ecu.contains(str) && !isHasECUPath) {
                    isHasECUPath =true;
                    FunctionItem item = new FunctionItem(name, ecu, hdp,null,clazz , menual.getId());
                    functionLs.add(item);
                    return ;
                }
            }
        }else{
            int i = menual.getItemArrayObj().length();
            for(int j=0 ; j<i ; j++){
                Menual sub = (Menual) menual.getItemArrayObj().get(j);
                checkmenu(sub,str);
            }
        }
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
