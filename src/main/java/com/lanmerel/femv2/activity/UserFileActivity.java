/*
 * Builds a grid of user-data entries from the cached ftpPath.json description and sends taps on
 * them to a file picker or to a function screen. On create, a worker thread groups the UserData
 * paths by their first two path parts, stores that map in MenuManager, and picks main-page items
 * whose relation path matches a group; IC and isn entries add more items. The grid is then set up
 * on the UI thread. Tapping an ordinary item parses a menu file on a worker thread and opens a
 * text or image-text screen, while a file picked in the picker comes back through onActivityResult
 * and opens the hex editor.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.FunctionAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.support.MenuManager;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.xml.mode.Menual;
import com.lanmerel.femv2.xml.xml.ParserMenual;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFileActivity extends BaseActivity {

    private static final String TAG = UserFileActivity.class.getSimpleName();

    
    /**
     * Request code shared by showFileManager and onActivityResult; a result with any other code
     * goes to the superclass.
     */
    private final static int ACTIVITY_REQ_FILE_MANAGER      = 100;
    private ImageView ivMenu;

    /**
     * Filled on the worker thread in initView, then passed to the grid adapter on the UI thread.
     */
    private List<FunctionItem> pageItemListShow = new ArrayList<>();
    /**
     * Taken from the launching intent (null if the extra is absent) and forwarded unchanged to the
     * function screens.
     */
    private  String RelationPath="";
    /**
     * Sent as the value of the isUserFile extra to the function screens.
     */
    private  String isUserFile = "isUserFile" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_file);
        ((TextView)findViewById(R.id.activity_title)).setText(R.string.user_file_activity_title);
        ivMenu = (ImageView) findViewById(R.id.app_bar_right_iv);
        RelationPath=getIntent().getStringExtra("RelationPath");
        initView();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The hex editor opens only when all three checks pass and the returned path names an
        // existing file; every other case, including a cancelled pick, falls through to the
        // superclass.
        if(ACTIVITY_REQ_FILE_MANAGER == requestCode && RESULT_OK == resultCode && null != data){
            String filePath = data.getStringExtra("ret_file_path");
            if(FileUtils.isFileExist(filePath)){
                Intent intent = new Intent(UserFileActivity.this, HexEditorActivity.class);
                intent.putExtra("FILESAVEPATH", filePath);
                startActivity(intent);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void onClickBackImg(View view){
        finish();
    }

    /**
     * The drop-down is rebuilt from the user_file_menu_list array on each tap, so positions follow
     * the array order: position 0 opens the file picker on the UserData folder, position 1 opens
     * the FTP screen, and any later entry does nothing.
     */
    public void onClickRightImgView(View v){
        Log.e(TAG, "onClickRightImgView");
        List<OptionMenu> menus = new ArrayList<>();
        String[] menuArrays = getResources().getStringArray(R.array.user_file_menu_list);
        for(String menu : menuArrays){
            menus.add(new OptionMenu(menu));
        }
        MyPopupMenuView optionMenuView= new MyPopupMenuView(this);
        optionMenuView.setOptionMenuTextSize(16);
        optionMenuView.setMenuItems(menus);
        optionMenuView.setOrientation(LinearLayout.VERTICAL);
        optionMenuView.showAsDropDown(ivMenu,-100,25);
        optionMenuView.show(findViewById(R.id.app_bar_right_iv));
        optionMenuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                switch (position) {
                    case 0:
                        showFileManager(AppFolderDef.getPath("UserData"));
                        break;
                    case 1:
                        Intent ftpAct = new Intent(UserFileActivity.this, FtpActivity.class);
                        startActivity(ftpAct);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before the activity attaches it, so
        // resources loaded in onCreate use that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    private void initView() {
        findViewById(R.id.app_bar_right_iv).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.app_bar_right_iv)).setImageDrawable(getDrawable(R.mipmap.menu));

        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Runs first on the same worker thread, so ftpPath.json is read only after this
                // call returns.
                MainActivity.generalFtpFilePathDesc();
                String descFilePath = FileUtils.combinePath(new String[]{AppFolderDef.getPath("cache"), "ftpPath.json"});
                // If the description file is missing, nothing is shown and only a log line is
                // written.
                if (FileUtils.isFileExist(descFilePath)) {
                    try {
                        JSONObject obj = new JSONObject(FileUtils.readTxtFile(descFilePath));
                        // getJSONArray throws JSONException when the key is missing or is not an
                        // array, and the catch below then drops the whole build; UserData, IC and
                        // isn must all be present for the grid to appear.
                        JSONArray array = obj.getJSONArray("UserData");

                        Map<String, List<String>> dirTypeListMap = new HashMap<>();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                String value = (String) array.get(i);
                                // Keeps the path up to its second separator as the group key. For
                                // example, with '/' the value 'A/B/c.bin' gives startIndex 2,
                                // index 3 and key 'A/B'. A value with fewer than two separators
                                // gets index -1 and is skipped.
                                int startIndex = value.indexOf(File.separator) + 1;
                                int index = value.indexOf(File.separator, startIndex);
                                if (index >= 0 && index <= value.length()) {
                                    String directory = value.substring(0, index);
                                    List<String> pathList = dirTypeListMap.get(directory);
                                    if (pathList == null) {
                                        pathList = new ArrayList<>();
                                        dirTypeListMap.put(directory, pathList);
                                    }
                                    pathList.add(value);
                                }
                            }
                            // The map is stored only when the array has entries; with an empty
                            // array the map held by MenuManager is not replaced.
                            MenuManager.getInstance().setDirTypeListMap(dirTypeListMap);
                        }

                        List<FunctionItem> pageItemList = MenuManager.getInstance().getMainPageList();
                        // For each directory group, the first main-page item whose relation path
                        // contains the group key is added, so each group adds at most one item and
                        // a group with no match adds nothing.
                        if (pageItemList != null && dirTypeListMap.size() > 0) {
                            Set<Map.Entry<String, List<String>>> entrySet = dirTypeListMap.entrySet();
                            for (Map.Entry<String, List<String>> entry : entrySet) {
                                for (FunctionItem item : pageItemList) {
                                    if(item.getRelationPath().contains(entry.getKey())){
                                        pageItemListShow.add(item);
                                        break; // 成立就退出当前循环 避免 多次add
                                    }
                                }
                            }
                        }
                        //用户车辆档案IC展示
                        JSONArray icFiles = obj.getJSONArray("IC");
                        // When any IC file exists, every main-page item whose relation path does
                        // not contain 'Business' is added, even if a UserData group already added
                        // it.
                        if(icFiles.length() > 0 && pageItemList != null){
                            for(FunctionItem item : pageItemList){
                                if(!item.getRelationPath().contains("Business")){
                                    pageItemListShow.add(item);
                                }
                            }
                        }
                        //isn文件夹
                        JSONArray isnFiles = obj.getJSONArray("isn");
                        if (isnFiles.length() > 0) {
                            // The isn entry gets the key 'isn', which the tap handler checks so
                            // that it opens the file picker on the ISN folder instead of a
                            // function screen.
                            FunctionItem appIsnItem = new FunctionItem("isn",AppFolderDef.getPath("ISN"),null,null, "data", 0);
                            appIsnItem.setKey("isn");
                            pageItemListShow.add(appIsnItem);
                        }
                        Log.e(TAG,"功能  pageItemListShow :"+pageItemListShow.toString() );

                        // The adapter and tap listener are set only when at least one item was
                        // picked; otherwise the grid is left without an adapter.
                        if(pageItemListShow.size() > 0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GridView gridView = (GridView)findViewById(R.id.gridView);
                                    final FunctionAdapter functionAdapter = new FunctionAdapter(UserFileActivity.this, pageItemListShow,true);
                                    gridView.setAdapter(functionAdapter);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            final FunctionItem item = (FunctionItem)functionAdapter.getItem(position);
                                            Log.e(TAG,"功能:"+item.getName());
                                            Log.e(TAG,"功能:"+item.toString());
                                            //具体处理
                                            if(item.getKey().equals("app")) {
                                                 showFileManager(AppFolderDef.getPath("IC"));
                                                return;
                                            }
                                            if(item.getKey().equals("isn")) {
                                                 showFileManager(AppFolderDef.getPath("ISN"));
                                                return;
                                            }
                                            // Checking and parsing the menu file run on the
                                            // executor; only the screen launch goes back to the UI
                                            // thread.
                                            AppContext.getExecutorService().execute(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The menu path is relative to the item's relation
                                                    // path. It is checked with LocalResManager in that
                                                    // relative form, then parsed from under the .using
                                                    // folder; a failed check does nothing and writes no
                                                    // log.
                                                    String menualPath = FileUtils.combinePath(new String[]{item.getRelationPath(), "menual.xml"});
                                                    if (LocalResManager.getInstance().checkResSyn(menualPath)) {
                                                        Menual menual = ParserMenual.parserMenual(FileUtils.combinePath(new String[]{AppFolderDef.getPath(".using"), menualPath}));
                                                        if (menual == null) {
                                                            Log.e(TAG, "读取菜单文件失败.");
                                                            return;
                                                        }
                                                        // The parsed menu is stored in MenuManager before
                                                        // the screen is started, so it is already set when
                                                        // the launch runs.
                                                        MenuManager.getInstance().setMenu(menual);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The item type picks the screen: 'text' opens
                                                                // ShowFunctionTextActivity with the business flag
                                                                // true, 'image-text' opens ShowFunctionActivity with
                                                                // it false, and any other type opens nothing,
                                                                // although the menu was already stored.
                                                                switch (item.getType()){
                                                                    case "text":{
                                                                        Intent intent = new Intent(UserFileActivity.this, ShowFunctionTextActivity.class);
                                                                        intent.putExtra("function_id_key", item.getId());
                                                                        intent.putExtra("function_bussniss_key", true);
                                                                        intent.putExtra("RelationPath",RelationPath);
                                                                        intent.putExtra("isUserFile",isUserFile);
                                                                        startActivity(intent);
                                                                        break;
                                                                    }
                                                                    case "image-text":{
                                                                        Intent iFun = new Intent(UserFileActivity.this, ShowFunctionActivity.class);
                                                                        iFun.putExtra("function_id_key", item.getId());
                                                                        iFun.putExtra("function_bussniss_key", false);
                                                                        iFun.putExtra("RelationPath",RelationPath);
                                                                        iFun.putExtra("isUserFile",isUserFile);
                                                                        startActivity(iFun);
                                                                        break;
                                                                    }
                                                                    default:{
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        } else {
                            Log.e(TAG, "没有用户数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "生成显示界面数据有异常");
                    }
                } else {
                    Log.e(TAG, "描述用户文件的文件不存在");
                }
            }
        });
    }

    /**
     * Posts the launch to the UI thread so it can be called from any thread; the picker opens in
     * select mode at filePath with its bottom input hidden, and its result arrives in
     * onActivityResult under ACTIVITY_REQ_FILE_MANAGER.
     */
    private void showFileManager(final String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(UserFileActivity.this, MyFileManagerActivity.class);
                Bundle bun = new Bundle();
                bun.putBoolean("is_hide_btm_input_layout", true);
                bun.putInt("type", MyFileManagerActivity.TYPE_SELECT);
                bun.putString("def_file_path", filePath);
                it.putExtras(bun);
                startActivityForResult(it, ACTIVITY_REQ_FILE_MANAGER);
            }
        });
    }


}
