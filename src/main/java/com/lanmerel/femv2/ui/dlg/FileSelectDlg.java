/*
 * Shows a directory browser from which the user picks an existing file, and reports the chosen
 * absolute path, or null on cancel, through an FSDListener. init builds the views, starts in the
 * app root directory and wires the list clicks and the back and cancel buttons. resetFileList
 * refills mList from FileManageUtil.lists for the current directory, and MyAdapter reads the same
 * list. Tapping a directory descends into it. Tapping a non-empty file reports it and dismisses
 * the dialog, while a zero-length file only shows a toast.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileManageUtil;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：文件选择对话框，用于选择某个文件，操作逻辑
 */
public class FileSelectDlg extends Dialog {

    private Context mContext;
    private File mCurrentDir;
    private List<File> mList;
    private List<String> mSuffixList;
    private String mRootPath;
    private String endPath;
    private String mTitle;
    /**
     * Passed to FileManageUtil.lists on every listing.
     */
    private boolean mIsContainDir = true;
    private ListView listView;
    private ImageView loadingDlg;
    private TextView currentDirView;
    private TextView titleView;
    AnimationDrawable loadAnim;
    private LinearLayout fileNameLayout;
    private TextView backButton;
    private TextView cancelButton;
    private MyAdapter mAdapter;
    private FSDListener mListener;
    private TextView fileNameView;
    private boolean mIsUsrSelFile=false;
    /**
     * Theme used by the one-argument constructor.
     */
    public static final int DEF_THEME_RES_ID = R.style.CustomDialogEx;

    public FileSelectDlg(Context context) {
        super(context, DEF_THEME_RES_ID);
        init(context);
    }

    public FileSelectDlg(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected FileSelectDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * 设置是否强制文件选择(不可以取消选择)
     * @param isMustSelect true 表示必须选择一个文件，不可取消；false 表示可以选择，可取消
     */
    public void setIsMustSelect(boolean isMustSelect) {
        // Only enables or disables the cancel button; it does not change the dialog's own
        // cancelable flag.
        cancelButton.setEnabled(!isMustSelect);
    }

    private void init(Context context) {
        mContext = context;
        // A context that implements FSDListener becomes the default listener; setListener replaces
        // it.
        if(mContext instanceof  FSDListener) {
            mListener = (FSDListener)mContext;
        }
        mSuffixList = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.file_manage_dlg, null);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        mRootPath = AppFolderDef.getRootDir();
        mCurrentDir = new File(mRootPath);
        // The back button is disabled while the displayed path ends with this value.
        endPath=FileUtils.combinePath(true,true,ToolsStorage.getClassStorageDirectory(false).getStorageDir(),"lanmerel_acdp");
        mTitle = context.getString(R.string.fileSelector);


        mAdapter = new MyAdapter();
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(mTitle);
        currentDirView = (TextView) findViewById(R.id.cfilepath_tv);
        currentDirView.setText(mCurrentDir.getAbsolutePath());
        loadingDlg = (ImageView) findViewById(R.id.loadingImageView);
        loadingDlg.setVisibility(View.GONE);
        loadAnim = (AnimationDrawable) loadingDlg.getBackground();
        listView = (ListView) findViewById(R.id.filelist);
        backButton = (TextView) findViewById(R.id.back_tv);

        cancelButton = (TextView) findViewById(R.id.close_btn);

        fileNameLayout = (LinearLayout)findViewById(R.id.fileNameLayout);
        fileNameView = (TextView)findViewById(R.id.fsdFileValue);
        ColorStateList csl = context.getResources().getColorStateList(R.color.text_button_text);
        backButton.setTextColor(csl);
        cancelButton.setTextColor(csl);



        listView.setAdapter(mAdapter);
        // The first listing uses the default root directory and an empty suffix filter.
        resetFileList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mIsUsrSelFile=true;
                if (mList.get(i).isDirectory()) {
                    mCurrentDir = mList.get(i);
                    resetFileList();
                } else {
                    // Without a listener, tapping a file does nothing and the dialog stays open.
                    if (mListener != null) {
                        String path = mList.get(i).getAbsolutePath();

                        File file = null;
                        try{
                            file = new File(path);

                        }
                        catch (Exception e)
                        {
                            String st = e.toString();
                            ToastUtil.showTipMessage(mContext, mContext.getResources().getString(R.string.fileisempty)+","+st);
                        }

                        // File.length returns 0 for a missing or unreadable file as well as for an
                        // empty one, so all of these get the empty-file toast instead of being
                        // reported.
                        try{
                            // 加载文件前判断文件是否为空
                            if(file.length() < 1){
                                ToastUtil.showTipMessage(mContext, mContext.getResources().getString(R.string.fileisempty));
                            }
                            else {
                                // The listener gets the absolute path and the dialog closes; on
                                // any exception the toast is shown and the dialog stays open.
                                mListener.usrSelectedPath(mList.get(i).getAbsolutePath());
                                dismiss();
                            }
                        }
                        catch (Exception e)
                        {
                            ToastUtil.showTipMessage(mContext, mContext.getResources().getString(R.string.fileisempty) + ": "+e.toString());
                            String msg = e.toString();
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves up one level; resetFileList then re-evaluates whether back stays enabled.
                mCurrentDir = new File(mCurrentDir.getParent());
                resetFileList();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling reports null, so listeners must handle a null path.
                if(mListener != null) {
                    mListener.usrSelectedPath(null);
                }
                dismiss();
            }
        });
    }

    public void setListener(FSDListener listener) {
        mListener = listener;
    }

    public FileSelectDlg setCurrentDir(String currentDir) {
        mCurrentDir = new File(currentDir);
        // Replaced by resetFileList with the trailing-separator form.
        currentDirView.setText(mCurrentDir.getAbsolutePath());
        resetFileList();
        return this;
    }

    public FileSelectDlg setTitle(String title) {
        mTitle = title;
        titleView.setText(mTitle);
        return this;
    }

    public FileSelectDlg setSuffixList(List<String> list) {
        // The list is kept by reference and applied immediately by relisting.
        mSuffixList = list;
        resetFileList();
        return this;
    }

    public FileSelectDlg setIsContainDir(boolean isContainDir) {
        mIsContainDir = isContainDir;
        resetFileList();
        return this;
    }

    public FileSelectDlg setFileName(String name){
        // Here the name is shown in a read-only TextView rather than an editable field.
        fileNameLayout.setVisibility(View.VISIBLE);
        fileNameView.setText(name);
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Clears and notifies first so stale rows disappear. A second notify runs only when the new
     * listing is non-empty.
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
            // Rows are recycled, with the holder kept in the view tag.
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
            // 路径含 .zip 的显示为压缩包图标
            String tmp=file.getPath();
            // This test runs before the directory test and matches ".zip" anywhere in the path, so
            // "/a/b.zip/c.txt" and a folder named "x.zip" also get the archive icon.
            if(tmp.contains(".zip")){
                holderView.imageView.setImageResource(R.mipmap.icon_my_file_zip);
            }
            else {
                if(file.isDirectory()) {
                    holderView.imageView.setImageResource(R.mipmap.icon_my_file_manager_folder);
                } else {
                    holderView.imageView.setImageResource(R.mipmap.icon_my_file_manager_file);
                }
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

        void usrSelectedPath(String selectedPath);
    }
}
