/*
 * Shows a directory browser with a file-name field so the user can choose where to save a file,
 * then hands the full path to an FSDListener. init builds the views, starts in the app root
 * directory and wires the list clicks and the back and save buttons. Every navigation goes through
 * resetFileList, which refills mList from FileManageUtil.lists; MyAdapter reads that same list.
 * Save checks the name against the optional save-suffix list and asks for confirmation if the file
 * already exists. callCallback then reports the path and dismisses. The fluent setters rely on
 * init having found the views, which the constructors guarantee.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileManageUtil;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsStorage;
import com.lanmerel.femv2.xml.FileUtil;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：文件保存对话框，用于保存文件
 */
public class FileSaveDlg extends Dialog {

    private Context mContext;
    private Dialog mPromptDlg;
    /**
     * The directory being listed; it is also the parent directory of the path reported on save.
     */
    private File mCurrentDir;
    /**
     * Shared by resetFileList, the item-click handler and MyAdapter; it stays null until the first
     * resetFileList call.
     */
    private List<File> mList;
    /**
     * Filter passed to FileManageUtil.lists; it only affects which entries are listed.
     */
    private List<String> mSuffixList;
    /**
     * Allowed extensions for the typed name, stored in lower case; null or empty accepts any name.
     */
    private List<String> mSaveSuffixList;
    private String mRootPath;
    /**
     * The back button is disabled while the displayed path ends with this value, which keeps
     * navigation from climbing above it.
     */
    private String endPath;
    private String mTitle;
    private boolean mIsContainDir = true;
    private ListView listView;
    private ImageView loadingDlg;
    private TextView currentDirView;
    private TextView titleView;
    AnimationDrawable loadAnim;
    private LinearLayout fileNameLayout;
    private TextView backButton;
    private MyAdapter mAdapter;
    private FSDListener mListener;
    private EditText fileNameView;
    private boolean mIsUsrSelFile=false;
    private TextView saveButton;

    public FileSaveDlg(Context context) {
        super(context, R.style.CustomDialogEx);
        init(context);
    }

    public FileSaveDlg(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected FileSaveDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // A context that implements FSDListener becomes the default listener; setListener replaces
        // it.
        if(mContext instanceof  FSDListener) {
            mListener = (FSDListener)mContext;
        }
        mSuffixList = new ArrayList<>();
        mSaveSuffixList=new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.file_save_dlg, null);
        setContentView(view);
        // getWindow is used after setContentView; the dialog spans the width and wraps its content
        // height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        mRootPath = AppFolderDef.getRootDir();
        mCurrentDir = new File(mRootPath);
        endPath=FileUtils.combinePath(true,true,ToolsStorage.getClassStorageDirectory(false).getStorageDir(),"lanmerel_acdp");
        mTitle = context.getString(R.string.saveFile);


        mAdapter = new FileSaveDlg.MyAdapter();
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(mTitle);
        currentDirView = (TextView) findViewById(R.id.cfilepath_tv);
        currentDirView.setText(mCurrentDir.getAbsolutePath());
        loadingDlg = (ImageView) findViewById(R.id.loadingImageView);
        loadingDlg.setVisibility(View.GONE);
        loadAnim = (AnimationDrawable) loadingDlg.getBackground();
        listView = (ListView) findViewById(R.id.filelist);
        backButton = (TextView) findViewById(R.id.back_tv);




        saveButton = (TextView) findViewById(R.id.save_btn);

        fileNameLayout = (LinearLayout)findViewById(R.id.fileNameLayout);
        fileNameView = (EditText)findViewById(R.id.fsdFileValue);
        ColorStateList csl = context.getResources().getColorStateList(R.color.text_button_text);
        backButton.setTextColor(csl);
        saveButton.setTextColor(csl);



        listView.setAdapter(mAdapter);
        // The first listing is built before the click handlers exist, so it reflects the default
        // root directory and an empty suffix filter.
        resetFileList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // While the name field has focus, the first tap only hides the keyboard and clears
                // focus; a second tap navigates. Taps on plain files do nothing.
                if(fileNameView.hasFocus()){
                    hiddenKeyboard();
                    return;
                }
                mIsUsrSelFile=true;
                if(mList.get(i).isDirectory()) {
                    mCurrentDir = mList.get(i);
                    resetFileList();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves up one level; resetFileList then decides whether back stays enabled.
                mCurrentDir = new File(mCurrentDir.getParent());
                resetFileList();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed name is used for the empty check, the suffix check and the existence
                // check.
                String fileName=fileNameView.getText().toString().trim();
                if(StringUtil.isNullOrEmpty(fileName)){
                    ToastUtil.showTipMessage(mContext,mContext.getString(R.string.fileNameCannotBeNull));
                    return;
                }
                if(!isValidateSuffix(fileName)){
                    // The toast lists the allowed suffixes. This branch is reached only when
                    // mSaveSuffixList is non-empty, because isValidateSuffix accepts everything
                    // otherwise.
                    String []tSuffixs=new String[mSaveSuffixList.size()];
                    mSaveSuffixList.toArray(tSuffixs);

                    String msg="{";
                    for(String tStr: mSaveSuffixList){
                        msg+=tStr+", ";
                    }

                    // Drops the trailing ", ". For example [txt, csv] builds "{txt, csv, ", which
                    // becomes "{txt, csv" and then "{txt, csv}".
                    msg = msg.substring(0,msg.length()-2);
                    msg=msg+"}";
                    ToastUtil.showTipMessage(mContext,mContext.getString(R.string.saveSuffixError,msg));
                    return;
                }
                // An existing target needs explicit confirmation. Cancel only closes the prompt,
                // while sure closes it and saves.
                if(FileUtil.ExistFile(mCurrentDir.getAbsolutePath()+ File.separator+fileName)){
                    mPromptDlg=PromptDlg.GetPromptDlg(mContext, mContext.getString(R.string.tip),
                            mContext.getString(R.string.isCoveredFile),mContext.getString(R.string.cancel), mContext.getString(R.string.sure), false,false,new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mPromptDlg.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mPromptDlg.dismiss();
                                    callCallback(mCurrentDir.getAbsolutePath()+ File.separator+fileNameView.getText().toString());
                                }
                            });
                    mPromptDlg.show();
                    return;
                }
                // The listener receives the path that callCallback rebuilds from the trimmed field
                // text.
                callCallback(mCurrentDir.getAbsolutePath()+ File.separator+fileNameView.getText().toString());
            }
        });
    }

    /**
     * Builds the reported path from mCurrentDir, the separator and the trimmed field text. The
     * dialog is dismissed even when no listener is set.
     */
    private void callCallback(String path){
        if(mListener != null) {
            mListener.usrSavePath(mCurrentDir.getAbsolutePath()+ File.separator+fileNameView.getText().toString().trim());
        }
        dismiss();
    }

    public void setListener(FSDListener listener) {
        mListener = listener;
    }
    /**
     * Only stores the value: the starting directory was already taken in init, so setCurrentDir is
     * what changes the listing.
     */
    public FileSaveDlg setRootDir(String rootDir) {
        mRootPath = rootDir;
        return this;
    }

    /**
     * The text set here is replaced by resetFileList, which appends a trailing separator.
     */
    public FileSaveDlg setCurrentDir(String currentDir) {
        mCurrentDir = new File(currentDir);
        currentDirView.setText(mCurrentDir.getAbsolutePath());
        resetFileList();
        return this;
    }

    public FileSaveDlg setTitle(String title) {
        mTitle = title;
        titleView.setText(mTitle);
        return this;
    }

    /**
     * The list is kept by reference and applied at once by relisting the current directory.
     */
    public FileSaveDlg setSuffixList(List<String> list) {
        mSuffixList = list;
        resetFileList();
        return this;
    }

    public FileSaveDlg setSaveSuffixList(List<String> list) {
        // A null or empty list replaces the stored one and switches the suffix check off.
        if(list==null||list.size()<1) {
            mSaveSuffixList=list;
            return this;
        }
        // Needed when an earlier call stored null.
        if(mSaveSuffixList==null) {
            mSaveSuffixList=new ArrayList<>();
        }
        // Entries are appended, so repeated calls accumulate. Lower-casing makes the check
        // case-insensitive, and entries may be given with or without the dot.
        for(String tStr: list){
            mSaveSuffixList.add(tStr.toLowerCase());
        }

        return this;
    }

    public FileSaveDlg setIsContainDir(boolean isContainDir) {
        mIsContainDir = isContainDir;
        resetFileList();
        return this;
    }

    public FileSaveDlg setFileName(String name){
        fileNameLayout.setVisibility(View.VISIBLE);
        fileNameView.setText(name);
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // 判断文件名后缀是否符合输入的条件。
    private boolean isValidateSuffix(String fileName){
        if(mSaveSuffixList==null||mSaveSuffixList.size()<1){
            return true;
        }

        if(StringUtils.isEmpty(fileName)) {
            return false;
        }

        int index=fileName.lastIndexOf('.');
        if(index<0){
            return false;
        }

        boolean result=false;
        try {
            String suffixOnly=fileName.substring(index+1).toLowerCase();
            String suffixDot=fileName.substring(index).toLowerCase();
            result=mSaveSuffixList.contains(suffixOnly)||mSaveSuffixList.contains(suffixDot);
        }catch(Exception ex){

        }
        return result;
    }



    /**
     * Clears and notifies first so the list never shows entries from the previous directory. A
     * second notify runs only when the new listing is non-empty.
     */
    private void resetFileList() {
        if(mList != null) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            mList = new ArrayList<>();
        }
        currentDirView.setText(String.format("%s%s", mCurrentDir.getAbsolutePath(),File.separator));
        // The check runs against the displayed text, which always ends in a separator.
        backButton.setEnabled(!currentDirView.getText().toString().endsWith(endPath));
        List<File> files = FileManageUtil.lists(mCurrentDir.getAbsolutePath(), mSuffixList, mIsContainDir, true);

        if(files != null) {
            mList.addAll(files);
            if(mList.size() > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 隐藏软键盘。
     * 注意，调用这个方法之后会丢失焦点。
     */
    public void hiddenKeyboard() {
        // Failures are only printed, so a missing input service leaves the keyboard and focus
        // unchanged.
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fileNameView.getWindowToken(), 0);
            fileNameView.clearFocus();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads mList directly; every row reports id 0.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(mList != null) {
                return mList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if(mList != null && i < mList.size()) {
                return mList.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            HolderView holderView;
            View rootView;
            // Rows are recycled, with the holder stored in the view tag so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                holderView = new HolderView();
                rootView = LayoutInflater.from(mContext).inflate(R.layout.loading_file_item, null);
                holderView.imageView = rootView.findViewById(R.id.load_img);
                holderView.textView = rootView.findViewById(R.id.filename_tv);
                rootView.setTag(holderView);
            } else {
                rootView = convertView;
                holderView = (HolderView) rootView.getTag();
            }

            File file = mList.get(i);
            // The icon shows whether the entry is a directory or a file.
            if(file.isDirectory()) {
                holderView.imageView.setImageResource(R.mipmap.filepro);
            } else {
                holderView.imageView.setImageResource(R.mipmap.normfile);
            }
            holderView.textView.setText(file.getName());
            return rootView;
        }
    }

    class HolderView {
        ImageView imageView;
        TextView textView;
    }

    public interface FSDListener {

        void usrSavePath(String savePath);
    }
}
