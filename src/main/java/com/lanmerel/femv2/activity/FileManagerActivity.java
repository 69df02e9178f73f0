/*
 * Lets the user browse folders and either pick a file or choose where to save a copy of one, then
 * returns the chosen absolute path to the calling activity. The caller sets the mode, start
 * folder, default name, source file and extension filters through intent extras. Navigation always
 * goes through currentFile: setDirLs rebuilds the clickable breadcrumb bar and reloadData lists
 * that folder's children on a background executor. The results are then handed to the adapter on
 * the main thread. The progress spinner lives at the end of the breadcrumb bar and runs while a
 * listing is loading.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.FileManagerAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.InputDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManagerActivity extends BaseActivity implements DialogInterface.OnClickListener {

    private static final String TAG = FileManagerActivity.class.getSimpleName();


    /**
     * Intent extra keys and mode values the caller uses; TYPE picks between selecting an existing
     * file (TYPE_SELECT, the default) and saving a copy (TYPE_SAVE).
     */
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final int TYPE_SAVE = 1;
    public static final int TYPE_SELECT = 0;
    public static final String DEF_PATH = "def_file_path";
    public static final String DEF_FILE_NAME = "def_file_name";

    private EditText fileNameET;
    private LinearLayout dirList;
    private HorizontalScrollView dirScrollView;
    private FileManagerAdapter adapter;
    private String rootPath;
    private int type;
    private boolean ishideBtmLayout;

    private Handler handler;
    /**
     * Breadcrumb views for the current path, rebuilt from scratch on every setDirLs call.
     */
    private List<TextView> dirItems = new ArrayList<>();
    public static final String IS_HIDE_BTM_INPUT_LAYOUT = "is_hide_btm_input_layout";
    private LinearLayout.LayoutParams progressLayout;
    /**
     * One spinner view, reused on every load; it is removed whenever the breadcrumb bar is cleared
     * and added back as its last child.
     */
    private View progressView;
    private AnimationDrawable animationDrawable;
    public static final String FILE_DATA_PATH = "file_data_path";
    public static final String FILE_FILTER_LIST = "file_filter_list";
    public static final String RET_FILE_PATH = "ret_file_path";
    private String fileDataPath;
    private File currentFile;
    private List<String> filterList = null;
    public static final String ORIENTATION = "orientation";
    /**
     * Defers the first listing to onResume so it runs once after the views are set up, not again
     * on later resumes.
     */
    private boolean isNeedLoad;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Defaults the result to cancelled, so every exit except finishWithPath reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_file_manager);

        Log.e(TAG,"onCreate");
        String filePath = null;
        String fileName = null;
        try {

            // Any failure while reading extras, including a missing bundle or a missing DEF_PATH
            // (new File(null) throws NullPointerException), is caught, leaving currentFile null so
            // the root folder is used below.
            Bundle bundle = this.getIntent().getExtras();
            ((TextView) findViewById(R.id.activity_title)).setText(bundle.getString(TITLE));
            type = bundle.getInt(TYPE, TYPE_SELECT);
            filePath = bundle.getString(DEF_PATH);
            ishideBtmLayout = bundle.getBoolean(IS_HIDE_BTM_INPUT_LAYOUT);
            currentFile = new File(filePath);
            fileName = bundle.getString(DEF_FILE_NAME);
            fileDataPath = bundle.getString(FILE_DATA_PATH);
            filterList = bundle.getStringArrayList(FILE_FILTER_LIST);

        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler(getMainLooper());

        fileNameET = findViewById(R.id.fileNameET);

        if (!StringUtils.isEmpty(fileName) && TYPE_SAVE == type) {
            fileNameET.setText(fileName);
        }

        // Select mode takes the name only from a tapped file, so typing and creating folders are
        // disabled.
        if (type == TYPE_SELECT) {
            fileNameET.setEnabled(false);
            findViewById(R.id.newFolderBtn).setVisibility(View.GONE);
        }

        dirList = findViewById(R.id.dirList);
        dirScrollView = findViewById(R.id.dirScrollView);
        ListView listView = findViewById(R.id.listView);
        rootPath = AppFolderDef.getRootDir();
        if (currentFile == null && rootPath != null) {
            currentFile = new File(rootPath);
        }
        listView.setAdapter(adapter = new FileManagerAdapter(null, this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the name field has focus, a tap only dismisses the keyboard and opens
                // nothing.
                if (fileNameET.hasFocus()) {
                    editViewClearFocus();
                    return;
                }

                currentFile = (File) adapter.getItem(position);
                editViewClearFocus();

                if (currentFile.isDirectory()) {
                    setDirLs(currentFile.getAbsolutePath());
                    reloadData();
                } else {
                    // In select mode, tapping a file fills the name field and confirms
                    // immediately. In save mode the tapped file only becomes currentFile, so the
                    // save goes to its parent folder.
                    if (type == TYPE_SELECT) {
                        fileNameET.setText(currentFile.getName());
                        onOkBtn(null);
                    }
                }
            }
        });

        setFileNameEditTextHint();

        progressLayout = new LinearLayout.LayoutParams(ScreenUtil.dp2px(20), ScreenUtil.dp2px(20));
        progressLayout.gravity = Gravity.CENTER;

        // The spinner's background must be an AnimationDrawable for this cast to work; it is
        // started and stopped around each listing.
        progressView = new View(this);
        progressView.setBackground(getDrawable(R.drawable.progress_round));
        animationDrawable = (AnimationDrawable) progressView.getBackground();
        dirList.addView(progressView, progressLayout);
        isNeedLoad = true;
        if (currentFile != null) {
            setDirLs(currentFile.getAbsolutePath());
        }
        findViewById(R.id.bottomInputLayout).setVisibility(ishideBtmLayout ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnDividerLine).setVisibility(ishideBtmLayout ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before loading, so returning to this screen later does not list the folder
        // again.
        if (isNeedLoad) {
            isNeedLoad = false;
            reloadData();
        }
    }

    public void onClickBackImg(View v) {
        finish();
    }

    public void onOkBtn(View v) {
        editViewClearFocus();
        switch (type) {
            case TYPE_SAVE:
                // Save mode: the target folder is currentFile itself or, if a file was tapped, its
                // parent. For currentFile /x/y/a.txt and the name b.txt, the target is built from
                // /x/y and b.txt.
                if (StringUtils.isEmpty(fileNameET.getText().toString())) {
                    ToastUtil.showTipMessage(this, getString(R.string.inputFileName));
                    return;
                }
                String file = FileUtils.combinePath(currentFile.isDirectory() ? currentFile.getAbsolutePath() : currentFile.getParentFile().getAbsolutePath(), fileNameET.getText().toString());

                File fileCopy = new File(file);

                if (fileCopy.exists()) {

                    YesNoDlg yesNoDlg = new YesNoDlg(this);
                    yesNoDlg.setMsg(getString(R.string.isCoveredFile));
                    yesNoDlg.show();
                    yesNoDlg.setCallback(new IDlgBtnSelCallback() {
                        @Override
                        public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                            yesNoDlg.cancel();
                            // Button index 0 confirms the overwrite. The old file is deleted
                            // first; if deletion fails, a toast shows and the screen stays open.
                            if (btnIndex == 0) {
                                if (fileCopy.delete()) {
                                    processWriteFile(fileCopy, fileDataPath);
                                } else {
                                    ToastUtil.showTipMessage(FileManagerActivity.this, getString(R.string.deleteFileFailure));
                                }
                            }
                        }
                    });

                } else {
                    processWriteFile(fileCopy, fileDataPath);
                }
                break;
            case TYPE_SELECT:
                if (StringUtils.isEmpty(fileNameET.getText().toString())) {
                    ToastUtil.showTipMessage(this, getString(R.string.selectFileFM));
                    return;
                }
                // Returns currentFile, which the item click set to the tapped file.
                finishWithPath(currentFile.getAbsolutePath());
                break;
            default:
                break;
        }
    }

    public void onCancelBtn(View v) {
        finish();
    }

    public void onPreviewBtn(View v) {
        editViewClearFocus();
        // Treats the path plus a trailing separator ending with rootPath as the root. For a root
        // of /a/b/, currentFile /a/b gives /a/b/, so the user cannot climb above it.
        if (currentFile==null || (currentFile.getAbsolutePath() + File.separator).endsWith(rootPath)) {
            ToastUtil.showTipMessage(this, getString(R.string.alreadyReachRootDir));
        } else {
            currentFile = currentFile.getParentFile();
            reloadData();
            setDirLs(currentFile.getAbsolutePath());
        }
    }

    public void onNewFolderBtn(View v) {
        editViewClearFocus();
        InputDlg inputDlg = new InputDlg(this, getString(R.string.save), null, this);
        inputDlg.setHint(getString(R.string.inputFileName));
        inputDlg.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            // Only the new-folder InputDlg is handled here; other dialogs are ignored.
            if (!(dialog instanceof InputDlg)) {
                return;
            }
            dialog.cancel();
            // which OK_POSITION confirms. The trailing separator makes the combined path name a directory
            // for makeDirs.
            if (InputDlg.OK_POSITION == which) {
                String retStr = ((InputDlg) dialog).getInputStr();
                // When a file is selected, the new folder is created beside it, and the file's
                // parent becomes the current folder.
                if (!currentFile.isDirectory()) {
                    currentFile = currentFile.getParentFile();
                }
                if (FileUtils.makeDirs(FileUtils.combinePath(currentFile.getAbsolutePath(), retStr + File.separator))) {
                    reloadData();
                } else {
                    ToastUtil.showTipMessage(this, getString(R.string.createDirFail));
                }
            }
        }
    }

    /**
     * Copies the caller's source file to the chosen destination, then returns the destination path
     * as the result.
     */
    private void processWriteFile(File dstFile, String srcFile) {
        FileUtils.copyFile(srcFile, dstFile.getAbsolutePath());
        finishWithPath(dstFile.getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        // Back key is ignored on this screen
    }

    private void finishWithPath(String retStr) {
        Intent intent = new Intent();
        intent.putExtra(RET_FILE_PATH, retStr);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds the breadcrumb bar for an absolute path. Each segment's tag holds the path up to
     * and including that segment, ending with a separator.
     */
    private void setDirLs(String currentDir) {
        editViewClearFocus();
        if (StringUtils.isEmpty(currentDir)) {
            return;
        }
        dirItems.clear();
        dirList.removeAllViews();
        if (currentDir.length() > 0) {
            // The leading separator yields an empty first element, which the empty check skips.
            // For /a/b/c the tags become /a/, /a/b/ and /a/b/c/.
            String[] dirArray = currentDir.split(File.separator);
            StringBuilder dirLink = new StringBuilder();
            dirLink.append(File.separator);
            for (String dir : dirArray) {
                if (StringUtils.isEmpty(dir)) {
                    continue;
                }
                dirLink.append(dir);
                dirLink.append(File.separator);
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.z_dir_item, null);
                // Segments whose accumulated path is shorter than rootPath are shown but disabled.
                // With root /a/b/ (length 5), /a/ (length 3) is disabled, while /a/b/ and /a/b/c/
                // can be tapped. Every segment is disabled when rootPath is empty.
                if (StringUtils.isEmpty(rootPath) || dirLink.toString().length() < rootPath.length()) {
                    textView.setEnabled(false);
                } else {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String dir = view.getTag().toString();
                            currentFile = new File(dir);
                            setDirLs(dir);
                            reloadData();
                        }
                    });
                }

                textView.setTag(dirLink.toString());
                textView.setText(dir);
                dirItems.add(textView);
                dirList.addView(textView);
            }

            // Puts the spinner back, since removeAllViews above detached it.
            dirList.addView(progressView, progressLayout);
            // Delayed so the new segments are laid out before scrolling, keeping the deepest
            // folder in view.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dirScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 200);
        }
    }

    /**
     * Shows the spinner, then lists currentFile off the main thread; the adapter update and
     * spinner stop are posted back to the main thread.
     */
    private void reloadData() {
        progressView.setVisibility(View.VISIBLE);
        startProgressAnim();
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (currentFile == null) {
                    return;
                }
                File[] childs = currentFile.listFiles();
                // listFiles returns null when currentFile is not a readable directory; an empty
                // array shows an empty list instead.
                if (childs == null) {
                    childs = new File[0];
                }
                List<File> fileList = Arrays.asList(childs);
                // With a filter list, folders are always kept, and a file is kept if its path ends
                // with any filter, ignoring case. The break stops a file that matches several
                // filters from being added twice.
                if (filterList != null) {
                    fileList = new ArrayList<File>();
                    for (File file : childs) {
                        if (file.isDirectory()) {
                            fileList.add(file);
                        } else {
                            for (String filter : filterList) {
                                if (file.getAbsolutePath().toLowerCase().endsWith(filter.toLowerCase())) {
                                    fileList.add(file);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Newest files first
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o2.lastModified(), o1.lastModified());
                    }
                });

                // Copied into a fresh array before crossing to the main thread.
                final File[] childFiles = new File[fileList.size()];
                fileList.toArray(childFiles);


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setFileList(childFiles);
                        stopProgressAnim();
                        progressView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Hides the keyboard and drops focus from the name field; called before each navigation or
     * button action.
     */
    private void editViewClearFocus() {
        dismissKeyboard();
        fileNameET.clearFocus();
    }


    /**
     * Hint text follows the mode; other type values leave the field without a hint.
     */
    private void setFileNameEditTextHint() {
        switch (type) {
            case TYPE_SAVE:
                fileNameET.setHint(getString(R.string.inputFileName));
                break;
            case TYPE_SELECT:
                fileNameET.setHint(getString(R.string.selectFileFM));
                break;
            default:
                break;
        }

    }

    /**
     * Both animation helpers check the running state, so repeated loads neither restart a running
     * animation nor stop one that is already stopped.
     */
    private void startProgressAnim() {
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    private void stopProgressAnim() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * Hides the soft keyboard using the name field's window token; any exception is only printed.
     */
    private void dismissKeyboard() {
        try {
            InputMethodManager imm = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
            if (imm!=null) {
                imm.hideSoftInputFromWindow(fileNameET.getWindowToken(),0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
