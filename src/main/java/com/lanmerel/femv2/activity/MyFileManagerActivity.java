/*
 * Lets the user browse folders on external storage, pick a file to hand back to the caller, save
 * data into a chosen folder, or store a file shared in from another app, and run zip, unzip,
 * share, rename and delete on listed entries. onCreate reads the launch extras into mode fields
 * (type, hasFileSave, the start folder, the extension filter). For a shared file it copies the
 * content to a temporary path on a pool thread, and saveFiles later waits for that copy through
 * tmpCopyLatch. Navigation goes through the shared currentFile field: list taps and breadcrumb
 * taps set it, setDirLs rebuilds the path bar, and reloadData lists, filters and sorts the folder
 * off the main thread before posting the result to the adapter. Long file actions run on pool
 * threads behind one BusinessStateDlg and report back through showToastTip and
 * dismissProcessState, which both hop to the UI thread.
 */
package com.lanmerel.femv2.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.MyFileManagerAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.InputDescriptionDlg;
import com.lanmerel.femv2.ui.dlg.InputDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

/**
 * Acts as its own DialogInterface listener for the new-folder InputDlg (onClick) and as the
 * adapter's per-item menu listener (OnClickResult), so both entry points change the same
 * currentFile and end in the same reloadData refresh.
 */
public class MyFileManagerActivity extends BaseActivity implements DialogInterface.OnClickListener, MyFileManagerAdapter.OnItemClick {
    private static final String TAG = "MyFileManagerActivity";
    /**
     * Result extra key; finishWithPath puts the chosen absolute path under it together with
     * RESULT_OK.
     */
    public final static String RET_FILE_PATH = "ret_file_path";
    /**
     * Start folder extra; when it is absent onCreate opens the UserData folder inside the app data
     * folder on external storage.
     */
    public final static String DEF_PATH = "def_file_path";
    public final static String DEF_FILE_NAME = "def_file_name";
    /**
     * Extra naming the source file that processWriteFile copies into the chosen target in
     * TYPE_SAVE mode.
     */
    public final static String FILE_DATA_PATH = "file_data_path";
    public final static String TYPE = "type";
    public final static String TITLE = "title";
    public final static String ORIENTATION = "orientation";
    /**
     * Extension list extra; reloadData keeps every folder plus the files whose absolute path ends
     * with any entry, compared in lower case.
     */
    public final static String FILE_FILTER_LIST = "file_filter_list";
    public final static String IS_HIDE_BTM_INPUT_LAYOUT = "is_hide_btm_input_layout";
    /**
     * Boolean extra marking a launch that carries a shared file's Uri in the intent data; it
     * switches the screen to the save row instead of the bottom buttons.
     */
    public final static String THREE_APP_SHARE_FILE = "three_app_share_file";
    /**
     * Set to true in the result when the back image is pressed in shared-file mode.
     */
    public final static String FINISH_THREE_APP_ACTIVITY = "finish_three_app_activity";
    // 待写入文件的源数据路径
    private String fileDataPath;
    private EditText fileNameET;
    // 是否隐藏底部的输入布局
    private boolean ishideBtmLayout;
    /**
     * Base folder that navigation stops at; the back handlers compare the current path against it
     * by suffix, and setDirLs enables a breadcrumb item only once that item's prefix is at least
     * as long as this string.
     */
    private String rootPath;
    //当前路径
    private File currentFile;
    /**
     * TYPE_SELECT hands a tapped file's path back; TYPE_SAVE writes fileDataPath into a named file
     * in the current folder.
     */
    public static final int TYPE_SELECT = 0, TYPE_SAVE = 1;
    private int type;
    private ImageView ivIconFile;
    private TextView tvFileName, tvFileSave, tvGoback;

    private LinearLayout llBottomBtnLayout, llNavigation;
    private RelativeLayout llSaveFile, rlSave;
    private ImageView imTitleMenu;
    private TextView tvTitle;
    /**
     * Main-looper handler created in onCreate; reloadData posts adapter updates through it from
     * its worker thread, and setDirLs schedules its delayed scroll with it.
     */
    private Handler handler;
    private HorizontalScrollView dirScrollView;
    //当前路径分割后的textview集合
    private List<TextView> dirItems = new ArrayList<>();
    private LinearLayout dirList;
    private MyFileManagerAdapter adapter;
    /**
     * True when launched with THREE_APP_SHARE_FILE; it selects the save row, the UserData fallback
     * folder and the RESULT_OK flag set on back.
     */
    private boolean hasFileSave = false;
    /**
     * Content Uri of the shared file, taken from the intent data and opened by the copy task
     * started in onCreate.
     */
    private Uri exUri;
    //共享文件的临时保存路径
    private String saveFileTmpPath;
    // 文件过滤列表(只显示指定类型的文件和目录)
    private List<String> filterList = null;
    /**
     * A 20dp spinner view that sits at the end of the breadcrumb row; setDirLs removes all views
     * and adds it back last, and reloadData shows and animates it while a listing runs.
     */
    private LinearLayout.LayoutParams progressLayout;
    private View progressView;
    private AnimationDrawable animationDrawable;
    // 是否刷新
    private boolean isNeedLoad;
    /**
     * Kept in a field so the settings-button callback can dismiss the same dialog it belongs to.
     */
    private AlertDlg mAllFileAccessDialog;
    // Opens when the task that copies the shared file to its temporary path ends.
    private final CountDownLatch tmpCopyLatch = new CountDownLatch(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //默认返回取消结果
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_my_file_manager);
        Log.e(TAG, "onCreate");
        tvTitle = findViewById(R.id.activity_title);
        tvTitle.setText(R.string.string_file_manager);
        imTitleMenu = findViewById(R.id.app_bar_right_iv);
        llSaveFile = findViewById(R.id.ll_save);
        llBottomBtnLayout = findViewById(R.id.bottomBtnLayout);
        ivIconFile = findViewById(R.id.iv_icon_file);
        tvFileName = findViewById(R.id.tv_file_name);
        tvFileSave = findViewById(R.id.tv_file_save);
        llNavigation = findViewById(R.id.ll_navigation);
        rlSave = findViewById(R.id.ll_save);
        String defFileName = null;
        imTitleMenu.setImageResource(R.mipmap.icon_file_manager_menu);
        imTitleMenu.setVisibility(View.VISIBLE);
        // On Android 11 and later this can open a dialog that leads to the all-files access
        // settings screen instead of a runtime permission request.
        requestPermissions();
        // With no extras, getExtras returns null and the first getInt throws; the catch below then
        // leaves currentFile null, and the rootPath fallback further down picks the folder.
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            type = bundle.getInt(TYPE, TYPE_SELECT);
            String defPath = bundle.getString(DEF_PATH);
            ishideBtmLayout = bundle.getBoolean(IS_HIDE_BTM_INPUT_LAYOUT);
            hasFileSave = bundle.getBoolean(THREE_APP_SHARE_FILE);
            // Shared mode shows the save row and hides the bottom button row; other launches get
            // the opposite.
            if (hasFileSave) {
                AppFolderDef.init();
                llSaveFile.setVisibility(View.VISIBLE);
                llBottomBtnLayout.setVisibility(View.GONE);

            } else {
                llSaveFile.setVisibility(View.GONE);
                llBottomBtnLayout.setVisibility(View.VISIBLE);
            }
            if (defPath == null) {
                currentFile = new File(getRootPath() + File.separator + "lanmerel_acdp" + File.separator + "UserData");
            } else {
                currentFile = new File(defPath);
            }
            defFileName = bundle.getString(DEF_FILE_NAME);
            fileDataPath = bundle.getString(FILE_DATA_PATH);
            filterList = bundle.getStringArrayList(FILE_FILTER_LIST);
            // The display name picks the icon: a name that contains ".zip" anywhere, not only at
            // the end, shows the zip icon.
            if (hasFileSave) {
                AppFolderDef.init();
                exUri = getIntent().getData();
                // getName keeps only the last path segment of what the resolver returned, and that
                // segment is used both as the shown name and as the temporary file name.
                String name = new File(FileUtils.getFileNameFromUri(getApplicationContext(), exUri)).getName();
                if (name.contains(".zip")) {
                    ivIconFile.setImageResource(R.mipmap.icon_my_file_zip);
                } else {
                    ivIconFile.setImageResource(R.mipmap.icon_my_file_manager_save_file);
                }
                // getFileNameFromUri answers "unknown_file" when the Uri names no file. The return
                // leaves onCreate at this point.
                if (name.contains("unknown_file")) {
                    ToastUtil.showTipMessage(getApplicationContext(), getResources().getString(R.string.cannot_open_or_share_files));
                    finish();
                    return;
                }
                tvFileName.setText(name);
                // For a shared "a.bin" the temporary copy lands at logs/tmp/a.bin inside the app
                // data folder on external storage.
                saveFileTmpPath = getRootPath() + File.separator + "lanmerel_acdp" + File.separator + "logs" + File.separator + "tmp" + File.separator + name;
                // The copy runs on a pool thread so onCreate does not wait on the content
                // resolver; saveFiles synchronizes with it through tmpCopyLatch.
                ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The temporary copy is named after the shared file, and saveFiles
                            // reads it back. saveFileTmpPath is set before this task starts.
                            InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(exUri);
                            FileUtils.writeFile(saveFileTmpPath, inputStream);
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            tmpCopyLatch.countDown();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created after the extras block; setDirLs and reloadData both use it, and the first call
        // of either comes after this line.
        handler = new Handler(getMainLooper());
        fileNameET = findViewById(R.id.fileNameET);
        // The default name fills the field only in TYPE_SAVE; in TYPE_SELECT the field is filled
        // from the tapped file instead.
        if (!StringUtils.isEmpty(defFileName)) {
            //编辑情况下，文件名写死；另存情况，文件名可编辑
            if (TYPE_SAVE == type) {
                fileNameET.setText(defFileName);
            }
        }
        // Select mode locks the name field and hides the new-folder button; the field then shows
        // the name of the tapped file.
        if (type == TYPE_SELECT) {
            fileNameET.setEnabled(false);
            findViewById(R.id.newFolderBtn).setVisibility(View.GONE);
        }
        dirList = findViewById(R.id.dirList);
        dirScrollView = findViewById(R.id.dirScrollView);
        ListView listView = findViewById(R.id.listView);
        // AppFolderDef's root takes precedence; the path built below is used only when it returns
        // null.
        rootPath = AppFolderDef.getRootDir();
        // currentFile is still null here only when the extras block threw before a folder was
        // chosen.
        if (currentFile == null) {
            if (rootPath == null) {
                rootPath = getRootPath() + File.separator + "lanmerel_acdp" + File.separator + AppFolderDef.getServerPath();
            }
            if (rootPath != null) {
                // In shared mode the fallback opens AppFolderDef's UserData path rather than the
                // root.
                if (hasFileSave) {
                    currentFile = new File(AppFolderDef.getPath("UserData"));
                } else {
                    currentFile = new File(rootPath);
                }
            }
        }
        adapter = new MyFileManagerAdapter(null, this);
        listView.setAdapter(adapter);
        // While the name field has focus, the first tap only drops focus. Otherwise a folder is
        // entered and relisted, and in select mode a file becomes the result through onOkBtn. In
        // save mode a file tap only sets currentFile, so a later save goes beside that file.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fileNameET.hasFocus()) {
                    // 当前已选择输入文件名
                    editViewClearFocus();
                    return;
                }
                // currentFile is replaced even when the tapped entry is a file, which is why later
                // code may need its parent.
                currentFile = (File) adapter.getItem(position);
                editViewClearFocus();
                if (currentFile.isDirectory()) {
                    setDirLs(currentFile.getAbsolutePath());
                    reloadData();
                } else {
                    if (type == TYPE_SELECT) {
                        fileNameET.setText(currentFile.getName());
                        onOkBtn(null);
                    }
                }
            }
        });
        adapter.setOnItemClick(this);
        setFileNameEditTextHint();
        // The spinner is a 20dp square centered in the breadcrumb row; its background is the
        // animation that startProgressAnim and stopProgressAnim drive.
        progressLayout = new LinearLayout.LayoutParams(ScreenUtil.dp2px(20), ScreenUtil.dp2px(20));
        progressLayout.gravity = Gravity.CENTER;
        progressView = new View(this);
        progressView.setBackground(getDrawable(R.drawable.progress_round));
        animationDrawable = (AnimationDrawable) progressView.getBackground();
        // Added once here so that setDirLs, which removes all views, can add it back as the last
        // child.
        dirList.addView(progressView, progressLayout);
        // onResume runs after onCreate and sees this flag, so the first listing starts there.
        isNeedLoad = true;
        if (currentFile != null) {
            setDirLs(currentFile.getAbsolutePath());
        }
        // The bottom input layout is hidden in every mode.
        findViewById(R.id.bottomInputLayout).setVisibility(View.GONE);
        // The save row starts saveFiles, which needs the temporary copy begun above.
        rlSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFiles();
            }
        });
        initNavigation();
    }

    /**
     * 退出当前界面
     *
     * @param view
     */
    public void onGoback(View view) {
        finish();
    }

    /**
     * 请求存储权限
     */
    private void requestPermissions() {
        String[] permissionArray = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                openAllFileAccessPermissions();
            }
        } else {
            try {
                ArrayList<String> applyPermissionList = new ArrayList<String>();
                for (int i = 0; i < permissionArray.length; i++) {
                    String permission = permissionArray[i];
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        applyPermissionList.add(permission);
                        if (shouldShowRequestPermissionRationale(permission)) {
                            //提示用户去哪里手动授权
                            String message = getString(R.string.warning);
                            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
                // With both permissions already granted the list stays empty and nothing is
                // requested.
                if (applyPermissionList.size() > 0) {
                    String[] tmpList = new String[applyPermissionList.size()];
                    for (int i = 0; i < applyPermissionList.size(); i++) {
                        tmpList[i] = applyPermissionList.get(i);
                    }
                    ActivityCompat.requestPermissions(this, tmpList, 100);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds an AlertDlg whose callback ignores btnIndex, so each of its buttons opens the system
     * all-files access page for this package and then closes the dialog.
     */
    private void openAllFileAccessPermissions() {
        mAllFileAccessDialog = new AlertDlg(MyFileManagerActivity.this);
        mAllFileAccessDialog.setTitle(getResources().getString(R.string.tip));
        mAllFileAccessDialog.setMsg(getResources().getString(R.string.string_all_file_access_permissions));
        mAllFileAccessDialog.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10000);
                mAllFileAccessDialog.dismiss();
            }
        });
        mAllFileAccessDialog.show();
    }

    /**
     * 初始化导航栏
     */
    private void initNavigation() {
        if (hasFileSave) {
            rlSave.setVisibility(View.VISIBLE);
        } else {
            rlSave.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 得到sdcard（外置存储器）的目录
     *
     * @return
     */
    public String getRootPath() {
        // Primary external storage root; onCreate builds the default folder, the fallback root and
        // the temporary path on top of it.
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 得到用于显示的根目录路径
     *
     * @return
     */
    public String getQueryRootPath() {
        // rootPath must contain the app data folder name, or indexOf gives -1 and substring
        // throws. With APP standing for that name, a root of "/s/APP/Srv/" becomes "APP/Srv/",
        // then "APP > Srv > ", and dropping the last " > " and what follows gives " APP > Srv". A
        // root without a trailing slash loses its last segment in the same step.
        String path = rootPath.substring(rootPath.indexOf("lanmerel_acdp"));
        path = path.replace("/", " > ");
        path = " " + path.substring(0, path.lastIndexOf(" > "));
        return path;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedLoad) {
            isNeedLoad = false;
            reloadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回按钮
     */

    public void onClickBackImg(View view) {
        if (hasFileSave) {
            Intent intent = new Intent();
            intent.putExtra(FINISH_THREE_APP_ACTIVITY, true);
            this.setResult(RESULT_OK, intent);
        }
        // The trailing separator lets a root stored with a slash match: with rootPath "/a/b/" and
        // currentFile "/a/b", "/a/b/" ends with the root and the activity finishes.
        if (currentFile != null && !(currentFile.getAbsolutePath() + File.separator).endsWith(rootPath)) {
            currentFile = currentFile.getParentFile();
            adapter.setFileList(currentFile.listFiles());
            setDirLs(currentFile.getAbsolutePath());
        } else {
            finish();
        }
    }

    /**
     * 确认按钮
     */
    public void onOkBtn(View view) {
        editViewClearFocus();
        switch (type) {
            case TYPE_SELECT:
                if (StringUtils.isEmpty(fileNameET.getText().toString())) {
                    ToastUtil.showTipMessage(MyFileManagerActivity.this, getString(R.string.selectFileFM));
                } else {
                    finishWithPath(currentFile.getAbsolutePath());
                }
                break;
            case TYPE_SAVE:
                if (StringUtils.isEmpty(fileNameET.getText().toString())) {
                    ToastUtil.showTipMessage(MyFileManagerActivity.this, getString(R.string.inputFileName));
                } else {
                    // Example: after tapping "/d/old.bin" and typing "new.bin", the target becomes
                    // "/d/new.bin".
                    String path = currentFile.isDirectory() ? currentFile.getAbsolutePath() : currentFile.getParentFile().getAbsolutePath();
                    final File file = new File(FileUtils.combinePath(new String[]{path, fileNameET.getText().toString()}));
                    if (file.exists()) {
                        final YesNoDlg dlg = new YesNoDlg(MyFileManagerActivity.this);
                        dlg.setMsg(getString(R.string.isCoveredFile));
                        dlg.show();
                        dlg.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                dlg.cancel();
                                // Index 0 is the confirm button; the old file is deleted first,
                                // and if that fails a toast appears and nothing is written.
                                if (btnIndex == 0) {
                                    if (!file.delete()) {
                                        ToastUtil.showTipMessage(MyFileManagerActivity.this, getString(R.string.deleteFileFailure));
                                    } else {
                                        processWriteFile(file, fileDataPath);
                                    }
                                }
                            }
                        });
                    } else {
                        processWriteFile(file, fileDataPath);
                    }
                }
                break;
        }
    }

    /**
     * 右边更多按钮
     *
     * @param view
     */
    public void onClickRightImgView(View view) {
        Log.e(TAG, "onClickRightImgView");
        List<OptionMenu> mMenuItem = new ArrayList<>();
        String[] strItem = getResources().getStringArray(R.array.my_file_menu_list);
        for (String item : strItem) {
            mMenuItem.add(new OptionMenu(item));
        }
        MyPopupMenuView mPopupMenu = new MyPopupMenuView(this);
        mPopupMenu.setOptionMenuTextSize(16);
        mPopupMenu.setMenuItems(mMenuItem);
        mPopupMenu.setOrientation(LinearLayout.VERTICAL);
        mPopupMenu.showAsDropDown(imTitleMenu, -100, 25);
        mPopupMenu.show(findViewById(R.id.app_bar_right_iv));
        mPopupMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                switch (position) {
                    case 0:
                        editViewClearFocus();
                        InputDlg inputDlg = new InputDlg(MyFileManagerActivity.this, getString(R.string.createDir), null, MyFileManagerActivity.this);
                        inputDlg.setHint(getResources().getString(R.string.inputFileName));
                        inputDlg.show();
                        break;
                    case 1:
                        String queryPath = getQueryRootPath();
                        AlertDlg mdialog = new AlertDlg(MyFileManagerActivity.this);
                        mdialog.setTitle(getResources().getString(R.string.string_file_path));
                        mdialog.setMsg(getResources().getString(R.string.string_query_file_path) + queryPath);
                        mdialog.setGravity(Gravity.LEFT);
                        mdialog.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                mdialog.dismiss();
                            }
                        });

                        // Skips showing the dialog once the activity is finishing.
                        if (!MyFileManagerActivity.this.isFinishing()) {
                            mdialog.show();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 刷新
     *
     * @param view
     */
    public void onRefresh(View view) {
        try {
            reloadData();
        } catch (Exception e) {
        } finally {
            showToastTip(getResources().getString(R.string.string_file_list_refreshing));
        }
    }

    /**
     * 取消按钮
     */
    public void onCancelBtn(View view) {
        finish();
    }

    /**
     * 回指上一层
     */
    public void onPreviewBtn(View view) {
        editViewClearFocus();
        if (rootPath == null) {
            rootPath = AppFolderDef.getRootDir();
        }
        if (currentFile != null && !(currentFile.getAbsolutePath() + File.separator).endsWith(rootPath)) {
            currentFile = currentFile.getParentFile();
            adapter.setFileList(currentFile.listFiles());
            setDirLs(currentFile.getAbsolutePath());
        } else {
            ToastUtil.showTipMessage(MyFileManagerActivity.this, getString(R.string.alreadyReachRootDir));
        }
    }

    /**
     * 新建文件夹
     */
    public void onNewFolderBtn(View view) {
        editViewClearFocus();
        InputDlg inputDlg = new InputDlg(MyFileManagerActivity.this, getString(R.string.save), null, MyFileManagerActivity.this);
        inputDlg.setHint(getString(R.string.inputFileName));
        inputDlg.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == null) return;
        if (dialog instanceof InputDlg) {
            dialog.cancel();
            // OK_POSITION is the confirm button. An empty name is rejected before any folder is made.
            if (InputDlg.OK_POSITION == which) {
                InputDlg inputDlg = (InputDlg) dialog;
                String tempStr = inputDlg.getInputStr() + File.separator;
                if (inputDlg.getInputStr().equals("")) {
                    showToastTip(getApplicationContext().getResources().getString(R.string.string_new_folder_name_can_not_null));
                    return;
                }
                if (!currentFile.isDirectory()) {
                    currentFile = currentFile.getParentFile();
                }
                String path = FileUtils.combinePath(new String[]{currentFile.getAbsolutePath(), tempStr});
                if (FileUtils.makeDirs(path)) {
                    reloadData();
                } else {
                    ToastUtil.showTipMessage(MyFileManagerActivity.this, getString(R.string.createDirFail));
                }
            }
        }
    }

    /**
     * Copies fileDataPath to the target and then hands the target back through finishWithPath; the
     * copy's outcome is not checked before finishing.
     */
    private void processWriteFile(File file, String filePath) {
        FileUtils.copyFile(filePath, file.getAbsolutePath());
        finishWithPath(file.getAbsolutePath());
    }

    /**
     * 解析制定文件
     *
     * @param file
     */
    private void parseFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(this, "com.lanmerel.femv2.FileProvider", file);
        if (currentFile.getPath().contains(".apk")) {
            // apk安装路径必须添加
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivityForResult(intent, 100);
        } else {
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * 获取mime类型
     *
     * @param url
     * @return
     */
    private String getMimeType(String url) {
        String sub = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(sub);
        if (mime == null) {
            mime = "*/*";
        }
        return mime;
    }

    private void finishWithPath(String path) {
        // Save mode always hands the path back. Otherwise this branches on currentFile, not on
        // the path argument, and tests for a substring
        // anywhere in the path, so a folder name containing ".zip" or ".bin" also matches. The
        // path argument is only the value handed back to the caller.
        if (type != TYPE_SAVE && currentFile.getPath().contains(".zip")) {
            return;
        } else if (type == TYPE_SAVE || currentFile.getPath().contains(".bin")) {
            Intent intent = new Intent();
            intent.putExtra(RET_FILE_PATH, path);
            this.setResult(RESULT_OK, intent);
            finish();
        } else {
            parseFile(currentFile);
        }

    }

    /**
     * 设置修改路径文字
     *
     * @param path
     */
    private void setDirLs(String path) {
        editViewClearFocus();
        if (StringUtils.isEmpty(path)) {
            return;
        }
        dirItems.clear();
        dirList.removeAllViews();
        if (path.length() > 0) {
            String[] result = path.split(File.separator);
            StringBuilder dirLink = new StringBuilder();
            dirLink.append(File.separator);
            for (int i = 0; i < result.length; i++) {
                // Empty pieces, such as the one before a leading separator, make no item.
                if (!StringUtils.isEmpty(result[i])) {
                    dirLink.append(result[i]);
                    dirLink.append(File.separator);
                    // 创建单个路径文字view
                    TextView itemView = (TextView) getLayoutInflater().inflate(R.layout.z_dir_item, null);
                    // The comparison is by string length only, not by the prefix matching
                    // rootPath.
                    if (!StringUtils.isEmpty(rootPath) && dirLink.toString().length() >= rootPath.length()) {
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap reads the prefix back from the tag, makes it the current
                                // folder and relists it.
                                String dirPath = v.getTag().toString();
                                currentFile = new File(dirPath);
                                setDirLs(dirPath);
                                reloadData();
                            }
                        });
                    } else {
                        itemView.setEnabled(false);
                    }
                    itemView.setTag(dirLink.toString());
                    itemView.setText(result[i]);
                    if (dirLink.toString().contains("lanmerel_acdp/")) {
                        itemView.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                    dirItems.add(itemView);
                    dirList.addView(itemView);
                }
            }
            // Adding the spinner after the items keeps it at the right end of the row.
            dirList.addView(progressView, progressLayout);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 延迟200ms滚动到最右边（也就是滚动到最后显示item）
                    dirScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 200);
        }
    }

    /**
     * 刷新 读取指定文件
     */
    private void reloadData() {
        // Also called from worker threads, and the shown spinner is a view of the screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.VISIBLE);
                startProgressAnim();
            }
        });
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // currentFile is read when the task runs, so a change made before then decides
                    // which folder is listed.
                    if (currentFile != null) {
                        File[] originalFiles = currentFile.listFiles();
                        if (originalFiles != null) {
                            // 筛选文件
                            List<File> files = Arrays.asList(originalFiles);
                            if (filterList != null) {
                                files = new ArrayList<>();
                                for (File file : originalFiles) {
                                    if (file.isDirectory()) {
                                        files.add(file);
                                    } else {
                                        for (String filter : filterList) {
                                            // The match is against the end of the whole absolute
                                            // path: the filter ".BIN" keeps "/d/fw.bin" but not
                                            // "/d/fw.bin.txt".
                                            if (file.getAbsolutePath().toLowerCase().endsWith(filter.toLowerCase())) {
                                                files.add(file);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // 以修改时间排序
                            Collections.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    long a = o1.lastModified();
                                    long b = o2.lastModified();
                                    // Arguments are reversed for a descending order: with o1 at
                                    // 100 and o2 at 200 the result is positive, so the newer o2
                                    // comes first.
                                    return Long.compare(b, a);
                                }
                            });
                            // Copied into a final array so the posted runnable can use it on the
                            // main thread.
                            final File[] resultCopy = new File[files.size()];
                            files.toArray(resultCopy);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setFileList(resultCopy);
                                    stopProgressAnim();
                                    progressView.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 编辑区域失去焦点
     */
    private void editViewClearFocus() {
        dismissKeyboard();
        fileNameET.clearFocus();
    }

    /**
     * 设置当前提示字
     */
    private void setFileNameEditTextHint() {
        // Only the two known types get a hint; any other type value leaves the field without one.
        switch (type) {
            case TYPE_SELECT:
                fileNameET.setHint(getString(R.string.selectFileFM));
                break;
            case TYPE_SAVE:
                fileNameET.setHint(getString(R.string.inputFileName));
                break;
        }
    }

    /**
     * 开始动画
     */
    private void startProgressAnim() {
        // The isRunning checks keep repeated reloads from restarting an animation that is already
        // running or stopping one that is idle.
        if (animationDrawable != null && (!animationDrawable.isRunning())) {
            animationDrawable.start();
        }
    }

    /**
     * 停止动画
     */
    private void stopProgressAnim() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * 隐藏键盘
     */
    private void dismissKeyboard() {
        // Uses the name field's window token; any exception is printed and the keyboard is left as
        // it is.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(fileNameET.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnClickResult(View view, final File file) {
        List<OptionMenu> mMenuItem = new ArrayList<>();
        String[] strItem;
        Log.e(TAG, "onClickRightImgView");
        if (file.getPath().contains(".zip")) {
            strItem = getResources().getStringArray(R.array.my_file_zip_process_menu_list);
        } else {
            if (file.isDirectory()) {
                strItem = getResources().getStringArray(R.array.my_folder_process_menu_list);
            } else {
                strItem = getResources().getStringArray(R.array.my_file_process_menu_list);
            }
        }
        for (String item : strItem) {
            mMenuItem.add(new OptionMenu(item));
        }
        MyPopupMenuView mPopupMenu = new MyPopupMenuView(this);
        mPopupMenu.setOptionMenuTextSize(16);
        mPopupMenu.setMenuItems(mMenuItem);
        mPopupMenu.setOrientation(LinearLayout.VERTICAL);
        mPopupMenu.showAsDropDown(view, -100, -300);
        mPopupMenu.setOverlapAnchor(false);
        mPopupMenu.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        mPopupMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                if (menu.getTitle().toString().equals(getResources().getString(R.string.string_file_manger_zip))) {
                    try {
                        String defFileName;
                        if (file.isDirectory()) {
                            defFileName = file.getName();
                        } else {
                            // The default archive name drops the last extension: "a.tar.gz" gives
                            // "a.tar", and "README" stays "README".
                            defFileName = file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName();
                        }
                        final InputDlg dlg = new InputDlg(MyFileManagerActivity.this, getString(R.string.string_compressed_file), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (InputDlg.OK_POSITION == which) {
                                    final InputDlg inputDlg = (InputDlg) dialog;
                                    final String lastFileName = inputDlg.getInputStr();
                                    if (lastFileName.equals("")) {
                                        showToastTip(getApplicationContext().getResources().getString(R.string.string_new_folder_name_can_not_null));
                                        return;
                                    } else {
                                        // Called on the UI thread from the dialog click, before
                                        // the pool thread takes over.
                                        showProcessState(getResources().getString(R.string.string_file_compress), MyFileManagerActivity.this);
                                        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The archive is written beside the source:
                                                    // "/d/logs" with input "x" gives "/d/x.zip". An
                                                    // "err" result shows the failure toast, and the
                                                    // finally closes the input dialog and relists
                                                    // whether or not zip threw.
                                                    ZipUtils.zip(file.getPath(), file.getParent() + File.separator + lastFileName + ".zip", true, new ZipUtils.Callback() {
                                                        @Override
                                                        public void onFinish(String result) {
                                                            dismissProcessState();
                                                            if (result.equals("err")) {
                                                                showToastTip(getResources().getString(R.string.string_file_compress_fail));
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                } finally {
                                                    inputDlg.dismiss();
                                                    reloadData();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    ((InputDlg) dialog).dismiss();
                                }
                            }
                        });
                        dlg.setInputText(defFileName);
                        dlg.setHint(getString(R.string.inputFileName));
                        dlg.show();
                    } catch (Exception e) {
                    }
                } else if (menu.getTitle().toString().equals(getResources().getString(R.string.string_file_manger_share))) {
                    Uri uri = FileProvider.getUriForFile(MyFileManagerActivity.this, "com.lanmerel.femv2.FileProvider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.string_file_manager_share_file)));
                } else if (menu.getTitle().toString().equals(getResources().getString(R.string.string_file_manger_delete))) {
                    // Confirming with index 0 deletes on a pool thread: a folder through
                    // FileUtils.deleteDirectory and its callback, a file through File.delete. In
                    // both cases the copy at the same relative path under storagePath/Documents is
                    // removed as well. The list reloads and the progress dialog closes after the
                    // delete call returns.
                    final YesNoDlg mdialog = new YesNoDlg(MyFileManagerActivity.this);
                    mdialog.setTitle(getResources().getString(R.string.tip));
                    mdialog.show();
                    mdialog.setMsg(getResources().getString(R.string.string_delete_file));
                    mdialog.setBtnTitles(getResources().getString(R.string.yes), getResources().getString(R.string.no));
                    mdialog.setCallback(new IDlgBtnSelCallback() {
                        @Override
                        public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                            if (btnIndex == 0) {
                                mdialog.dismiss();
                                showProcessState(getResources().getString(R.string.string_delete_file_waiting), MyFileManagerActivity.this);
                                ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (file.isDirectory()) {
                                                FileUtils.deleteDirectory(file, new FileUtils.FileOperateCallback() {
                                                    @Override
                                                    public void result(String result) {
                                                        deleteGoogleVersionFileSync(file);
                                                        if (result.equals("err")) {
                                                            showToastTip(getResources().getString(R.string.string_delete_file_fail));
                                                        }
                                                    }
                                                });
                                            } else {
                                                file.delete();
                                                deleteGoogleVersionFileSync(file);
                                            }
                                            reloadData();
                                            dismissProcessState();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } else if (btnIndex == 1) {
                                mdialog.dismiss();
                            }
                        }
                    });
                } else if (menu.getTitle().toString().equals(getResources().getString(R.string.string_file_manger_unzip))) {
                    final YesNoDlg mdialog = new YesNoDlg(MyFileManagerActivity.this);
                    mdialog.setTitle(getResources().getString(R.string.tip));
                    mdialog.show();
                    mdialog.setMsg(getResources().getString(R.string.string_unzip_operation));
                    mdialog.setBtnTitles(getResources().getString(R.string.yes), getResources().getString(R.string.no));
                    mdialog.setCallback(new IDlgBtnSelCallback() {
                        @Override
                        public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                            if (btnIndex == 0) {
                                mdialog.dismiss();
                                showProcessState(getResources().getString(R.string.string_file_unzip_waiting), MyFileManagerActivity.this);
                                ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Archives that hold directory entries are unpacked
                                            // into a folder named after the archive without its
                                            // extension: "/d/pack.zip" goes to "/d/pack". The zip
                                            // menu only appears for paths containing ".zip", so
                                            // lastIndexOf always finds a dot here.
                                            if (ZipUtils.isZipFileContainsDirectories(file.getPath())) {
                                                ZipUtils.unzipAndReplaceFile(file.getPath(), file.getPath().substring(0, file.getPath().lastIndexOf(".")), new ZipUtils.Callback() {
                                                    @Override
                                                    public void onFinish(String result) {
                                                        if (result.startsWith("err")) {
                                                            showToastTip(getResources().getString(R.string.string_file_decompress_fail));
                                                        } else {
                                                            showToastTip(getResources().getString(R.string.string_file_decompress_completed));
                                                        }
                                                        dismissProcessState();
                                                        reloadData();

                                                    }
                                                });
                                            } else {
                                                // A flat zip's first file is extracted beside the
                                                // archive; the app's own zip of one file (an entry
                                                // without a name) gives the archive name without
                                                // its extension: "x.zip" gives "x".
                                                ZipUtils.unZipSingleFile(file.getPath(), file.getParent(), file.getName().substring(0, file.getName().lastIndexOf(".")), new ZipUtils.Callback() {
                                                    @Override
                                                    public void onFinish(String result) {
                                                        if (result.startsWith("err")) {
                                                            showToastTip(getResources().getString(R.string.string_file_decompress_fail));
                                                        } else {
                                                            showToastTip(getResources().getString(R.string.string_file_decompress_completed));
                                                        }
                                                        dismissProcessState();
                                                        reloadData();
                                                    }
                                                });
                                            }
                                        } catch (IOException e) {
                                            // An IOException from the check or the unzip call
                                            // closes the progress dialog and shows the failure
                                            // toast, since no callback will run.
                                            e.printStackTrace();
                                            dismissProcessState();
                                            showToastTip(getResources().getString(R.string.string_file_decompress_fail));
                                        }
                                    }
                                });

                            } else if (btnIndex == 1) {
                                mdialog.dismiss();
                            }
                        }
                    });
                } else if (menu.getTitle().toString().equals(getResources().getString(R.string.string_modify_file_name))) {
                    // The dialog is prefilled with the full current name including its extension,
                    // and the new name is applied within the same parent folder.
                    String defFileName = file.getName();
                    InputDlg dlg = new InputDlg(MyFileManagerActivity.this, getString(R.string.string_modify_file_name), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (InputDlg.OK_POSITION == which) {
                                final InputDlg inputDlg = (InputDlg) dialog;
                                String lastFileName = inputDlg.getInputStr();
                                if (lastFileName.equals("")) {
                                    showToastTip(getApplicationContext().getResources().getString(R.string.string_new_folder_name_can_not_null));
                                    return;
                                } else {
                                    inputDlg.dismiss();
                                    showProcessState(getResources().getString(R.string.string_modify_file_name_waiting), MyFileManagerActivity.this);
                                    ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (file.exists()) {
                                                    // renameTo reports failure by returning false rather
                                                    // than throwing, so the failure toast comes from
                                                    // this branch; the finally still closes the dialogs
                                                    // and relists.
                                                    if (file.renameTo(new File(file.getParent() + File.separator + lastFileName))) {
                                                        showToastTip(getApplicationContext().getResources().getString(R.string.string_modify_file_success));
                                                    } else {
                                                        showToastTip(getApplicationContext().getResources().getString(R.string.string_modify_file_fail));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                dismissProcessState();
                                                inputDlg.dismiss();
                                                reloadData();
                                            }
                                        }
                                    });
                                }
                            } else {
                                ((InputDlg) dialog).dismiss();
                            }
                        }
                    });
                    dlg.setInputText(defFileName);
                    dlg.setHint(getString(R.string.inputFileName));
                    dlg.show();
                }

                return true;
            }
        });
    }

    /**
     * Posts to the UI thread so the worker tasks above can call it directly.
     */
    public void showToastTip(final String toastTip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showTipMessage(MyFileManagerActivity.this, toastTip);
            }
        });
    }

    /**
     * One progress dialog shared by every action. showProcessState creates it lazily and updates
     * the message of the one already showing, and dismissProcessState sets the field to null, so
     * the next show builds a fresh dialog.
     */
    private BusinessStateDlg stateDlg;

    /**
     * Unlike dismissProcessState this touches the dialog on the calling thread; each call in this
     * class comes from a dialog callback on the UI thread.
     */
    public void showProcessState(String message, Context context) {
        if (null == stateDlg) {
            stateDlg = new BusinessStateDlg(context);
        }
        stateDlg.setMessage(message);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    public boolean isStateDlgShowing() {
        return null != stateDlg && stateDlg.isShowing();
    }

    /**
     * The field is cleared only after a showing dialog is dismissed, so a dismiss with nothing
     * showing changes nothing.
     */
    public void dismissProcessState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != stateDlg && stateDlg.isShowing()) {
                    stateDlg.dismiss();
                    stateDlg = null;
                }
            }
        });
    }

    /**
     * Asks for the name through InputDescriptionDlg, whose message says either that the file
     * exists or which folder it will go to, as formatted by getTargetPath. On confirm it writes
     * the temporary copy into the current folder on a pool thread, then relists and deletes the
     * temporary file.
     */
    public void saveFiles() {
        final boolean targetExists = FileUtils.isFileExist(currentFile.getPath() + File.separator + tvFileName.getText().toString().trim());
        final String str_name = tvFileName.getText().toString().trim();
        final int dotIndex = str_name.lastIndexOf(".");
        final String baseName = dotIndex < 0 ? str_name : str_name.substring(0, dotIndex);
        final String extension = dotIndex < 0 ? "" : str_name.substring(dotIndex);
        // When the target already exists, both the prefilled text and the final name split at the
        // last dot; a name without a dot keeps no extension. For example, "report.bin" is prefilled as
        // "report", and typing "report2" saves "report2.bin".
        InputDescriptionDlg dlg = new InputDescriptionDlg(MyFileManagerActivity.this, getString(R.string.saveFile), targetExists ? baseName : null, targetExists ? getResources().getString(R.string.string_file_already_exists) : getResources().getString(R.string.string_sync_save_file, getTargetPath(currentFile.getPath())), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (InputDescriptionDlg.OK_POSITION == which) {
                    final InputDescriptionDlg inputDlg = (InputDescriptionDlg) di;
                    final String lastFileName = inputDlg.getInputStr();
                    // An empty entry is refused only when the target already exists, because that
                    // is the only case that uses it.
                    if (targetExists && lastFileName.equals("")) {
                        showToastTip(getApplicationContext().getResources().getString(R.string.string_new_folder_name_can_not_null));
                        return;
                    }
                    inputDlg.dismiss();
                    showProcessState(getResources().getString(R.string.string_file_save_waiting), MyFileManagerActivity.this);
                    ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // When the name is free, the typed text is ignored and the shared
                                // file is saved under its original name. Either way the data comes
                                // from the temporary copy made in onCreate, so this waits for
                                // that copy to finish first.
                                tmpCopyLatch.await();
                                // Example with an existing target: in "/d", input "report2" plus
                                // extension ".bin" writes "/d/report2.bin"; with a free name it
                                // writes "/d/" plus the shared file's name.
                                FileUtils.writeFile(targetExists ? (currentFile.getPath() + File.separator + lastFileName + extension) : (currentFile.getPath() + File.separator + tvFileName.getText().toString().trim()), new FileInputStream(saveFileTmpPath));
                                reloadData();
                                FileUtils.deleteFile(saveFileTmpPath);
                                // On success the save row is hidden, since the temporary copy it
                                // would read was just deleted, and the navigation bar turns white.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProcessState();
                                        llNavigation.setBackgroundColor(getResources().getColor(R.color.white));
                                        rlSave.setVisibility(View.INVISIBLE);
                                    }
                                });

                            } catch (IOException | InterruptedException e) {
                                // On failure, whether from reading, writing or an interrupted
                                // wait, the save row comes back and the bottom buttons are hidden
                                // again so the user can retry.
                                e.printStackTrace();
                                dismissProcessState();
                                showToastTip(getResources().getString(R.string.cannot_open_or_share_files));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        llBottomBtnLayout.setVisibility(View.GONE);
                                        rlSave.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    });
                    // These run on the UI thread right after the task is queued, so the bottom
                    // buttons show while saving; the worker's own UI updates then set the final
                    // state.
                    llBottomBtnLayout.setVisibility(View.VISIBLE);
                    rlSave.setVisibility(View.GONE);
                } else {
                    ((InputDescriptionDlg) di).dismiss();
                }
            }
        });
        // An existing target prefills the base name; a free name leaves the field empty.
        dlg.setInputText(targetExists ? baseName : null);
        dlg.setHint(getString(R.string.inputFileName));
        dlg.show();
    }

    /**
     * The path must contain the app data folder name or substring throws. With APP standing for
     * that name, "/s/APP/UserData" becomes "APP > UserData", keeping a trailing " > " when the
     * path ends with a slash.
     */
    public String getTargetPath(String filePath) {
        String path = filePath.substring(filePath.indexOf("lanmerel_acdp"));
        path = path.replace("/", " > ");
        return path;
    }

    /**
     * Takes the part after "/" + app data folder + "/" and deletes that relative path under
     * storagePath/Documents/ plus the app data folder, as a folder or as a file. A path without
     * that segment makes split return one element, so index 1 throws, the catch prints it, and
     * nothing is deleted.
     */
    public void deleteGoogleVersionFileSync(File file) {
        try {
            String path = file.getPath().split("/lanmerel_acdp/")[1];
            File targetFile = new File((FileUtils.combinePath(true, true, new String[]{AppFolderDef.storagePath, "Documents", "lanmerel_acdp"})) + path);
            if (targetFile.exists()) {
                if (targetFile.isDirectory()) {
                    FileUtils.deleteDir(targetFile.getPath());
                } else {
                    targetFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁止返回
     */
    @Override
    public void onBackPressed() {
        return;
    }

}
