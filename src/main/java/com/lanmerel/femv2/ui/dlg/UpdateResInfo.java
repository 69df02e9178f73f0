/*
 * Lists the resource versions handed over by UpdateResDlg and, on request, downloads and installs
 * them while showing progress in a LoadDlg. initView reads the intent extras, fills the list and
 * registers with EventBus. updateRes2 starts the download, and progress, errors and completion
 * arrive as UpdateInfo events handled on the main thread in onMainThread. A separate repair path,
 * fixRes, runs InitResource with this activity as its callback, so startUnzip, progress, finished
 * and error drive the same loading dialog. After a successful unzip, leftover files are removed
 * and the activity finishes.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.InitResource;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.support.UpdateCheckResInfo;
import com.lanmerel.femv2.support.UpdateDownloadResInfo;
import com.lanmerel.femv2.support.UpdateInfo;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.AppBuildUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.xml.FileUtil;
import com.lanmerel.log.FLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateResInfo extends Activity implements InitResource.Callback {
    protected static String TAG = "UpdateActivity";
    protected UpdateInfo updateInfo;

    /**
     * Total update size from the "updateSize" extra; it is 0 when the extra is absent.
     */
    private long mSize;

    /** DIALOG */
    protected Dialog mErrDialog;
    /**
     * Current loading dialog. It is replaced on each showLoadingDlg call, and the progress
     * handlers use it without null checks.
     */
    protected LoadDlg mLoadingDlg;
    /**
     * Version entries from the "updatereskey" extra, passed unchanged to Update.updateRes2.
     */
    private List<UpdateCheckResInfo.VersionsEntity> mList;

    View vRoot;

    private ResItemAdapter mAdapter;

    /**
     * One list row, holding the label built by UpdateResDlg.SetVersion.
     */
    public class ResItem{
        String strVer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_res_info);
        initView();

    }

    protected void initView() {
        // The intent must carry the "versions" string array. Without extras or that key, this
        // throws before any view is set up.
        Bundle bundle = getIntent().getExtras();
        String[] vArray = (String[]) bundle.get("versions");
        List<ResItem> listitems = new ArrayList<ResItem>(vArray.length);
        for(int i=0;i<vArray.length;i++)
        {
            ResItem resItem;
            resItem=new ResItem();
            resItem.strVer=vArray[i];
            listitems.add(resItem);
        }
        mSize = bundle.getLong("updateSize");
        mList = (List<UpdateCheckResInfo.VersionsEntity>) getIntent().getSerializableExtra("updatereskey");

        ListView listView = (ListView) findViewById(R.id.res_update_listview);
        mAdapter = new ResItemAdapter(this, listitems);
        listView.setAdapter(mAdapter);

        TextView btnBack = (TextView) findViewById(R.id.close_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView btnSync = (TextView) findViewById(R.id.updateBtn);
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRes2();
            }
        });
        // Registered here and unregistered in onDestroy, so download events are received only
        // while this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
        LanguageChange.setLanguage(newBase, LanguageChange.getLanguage());
    }

    protected void updateRes2() {
        // Both progress views are shown because download events report overall and per-file
        // progress. The dialog must exist before the first event arrives, since onMainThread uses
        // it without a null check.
        showLoadingDlg(getString(R.string.updating), View.VISIBLE, View.VISIBLE);
        Update.updateRes2(mList, (int) mSize);
    }

    protected void updateRes(UpdateCheckResInfo info) {
        showLoadingDlg(getString(R.string.updating), View.VISIBLE, View.VISIBLE);
        Update.updateRes(info);
    }

    protected void showLoadingDlg(String msg, int curProgressVisibility, int subProgressVisibility) {
        try {
            // The old dialog is closed through a posted runnable that holds its own reference, so
            // reassigning mLoadingDlg just after does not stop it from closing.
            dismissDlg(mLoadingDlg);
            LoadDlg dlg = new LoadDlg(this);
            mLoadingDlg = dlg;
            dlg.setMsg(msg);
            dlg.setCurrentFileViewVisibility(curProgressVisibility);
            dlg.setSubProgressBarVisibility(subProgressVisibility);
            dlg.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissErrDlg() {
        dismissDlg(mErrDialog);
    }

    /**
     * Posts the work to the UI thread so callers on any thread can use it. A null or hidden dialog
     * is ignored.
     */
    protected void dismissDlg(final Dialog dlg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
    }

    @Override
    public void startDownload(String url, String storagePath) {

    }

    @Override
    public void startUnzip(String zipPathAt, String saveTo) {
        // Expects fixRes to have shown mLoadingDlg already.
        mLoadingDlg.setMsg(getString(R.string.unzipping));
    }

    @Override
    public void finished() {
        dismissDlg(mLoadingDlg);
        ToastUtil.showTipMessage(this, getString(R.string.resFixSuccessful));
    }

    @Override
    public void progress(long total, int percentage, int index, int itemTotal, String itemName) {
        // Only the overall percentage and the file counter are shown; total and itemName are not
        // used.
        mLoadingDlg.setData(percentage, index, itemTotal);
    }

    @Override
    public void error(String msg) {
        dismissDlg(mLoadingDlg);
        ToastUtil.showTipMessage(this, msg);
    }

    protected void fixResGo() {
        // Passes this activity both as the context and as the InitResource.Callback that receives
        // startUnzip, progress, finished and error.
        InitResource.initResGo(this, this);
    }

    protected void fixRes() {
        // The current-file view and the sub progress bar are hidden, because the callbacks report
        // only overall progress and file counts.
        showLoadingDlg(getString(R.string.downloadingResFiles), View.INVISIBLE, View.INVISIBLE);

        fixResGo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(UpdateInfo info) {
        updateInfo = info;

        // Only UPDATE_TYPE_RES_LOAD is handled. The cast below relies on that type always being
        // an UpdateDownloadResInfo.
        if (updateInfo.getUpdateType() != UpdateInfo.UPDATE_TYPE_RES_LOAD) {
            FLog.log(TAG, "未知的更新类型。");
            return;
        }
        UpdateDownloadResInfo res = (UpdateDownloadResInfo) updateInfo;
        if (UpdateInfo.RESULT_ERROR == res.getErrorNumber()) {
            dismissDlg(mLoadingDlg);
            // A null, empty or other message shows the error dialog. Only VERSION_ERR closes
            // the loading dialog silently.
            if (StringUtils.isEmpty(res.getMessage()) || !UpdateInfo.VERSION_ERR.equals(res.getMessage())) {
                showErrDlg(getString(R.string.updateFail), 0, null);
            }
        }
        else {
            // STATUS_SINGLE_START falls through into STATUS_LOADING. A file change updates the file
            // name and also refreshes progress. These cases use mLoadingDlg without a null check, so updateRes2
            // must have shown it first.
            switch (res.getStatus()) {
                case UpdateDownloadResInfo.STATUS_COMPLETED:
                    // The download is finished here, but the loading dialog stays open until
                    // STATUS_UNZIP_OK or an error event closes it.
                    ToastUtil.showTipMessage(this, getString(R.string.waiting_unzip));
                    break;
                case UpdateDownloadResInfo.STATUS_SINGLE_START:
                    mLoadingDlg.setCurrentFile(getString(R.string.currentFile, FileUtils.getFileName(res.getLoadingFile())));
                case UpdateDownloadResInfo.STATUS_LOADING:
                    mLoadingDlg.setData(res.getTotalPercent(), res.getLoadingFileIndex(),
                                        res.getTotalFileCount());
                    mLoadingDlg.setSubPercentage(res.getLoadingPercent());
                    break;
                case UpdateDownloadResInfo.STATUS_UNZIP_OK:
                    // Steps run in this order: close the dialog and show the toast, then clear
                    // temp for builds where AppBuildUtils.isResAliyun holds, then delete the
                    // listed firmware files, and last call onEndUpdateRes to leave the screen.
                    dismissDlg(mLoadingDlg);

                    ToastUtil.showTipMessage(this, getString(R.string.updateAccomplish));

                    //清理temp中的下载文件
                    if (AppBuildUtils.isResAliyun()) {
                        FileUtils.clearDir(AppFolderDef.getPath("temp"));
                    }

                    deleteFirmwareBin();
                    //跳转
                    onEndUpdateRes();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any previous error dialog is closed first, so only one is tracked. mErrDialog is set only
     * once show has succeeded, and any exception is printed rather than thrown.
     */
    protected void showErrDlg(String message, long id, IDlgBtnSelCallback cb) {
        try {
            dismissErrDlg();
            AlertDlg dlg = new AlertDlg(this);
            dlg.setTitle(getString(R.string.error));
            dlg.setMsg(StringUtils.isEmpty(message) ? getString(R.string.updateResDefErr) : message);
            dlg.setCallback(cb);
            dlg.setId(id);
            dlg.show();
            mErrDialog = dlg;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over its own copy of the row list, so later changes to the caller's list do not
     * reach it.
     */
    public class ResItemAdapter extends BaseAdapter {
        public class Holder {
            public TextView strVer;
        }

        private Context mContext;
        private List<ResItem> datas = new ArrayList<ResItem>();

        public ResItemAdapter(Context mContext, List<ResItem> list) {
            this.mContext = mContext;
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
        }

        /**
         * Replaces the rows in place; the ListView shows them once notifyDataSetChanged is called.
         */
        public void setData(List<ResItem> list) {
            datas.clear();
            datas.addAll(list);
        }

        public List<ResItem> getDatas() {
            return datas;
        }

        @Override
        public int getCount() {
            if (null == datas) {
                return 0;
            }
            return datas.size();
        }

        @Override
        public ResItem getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A row view is inflated only when ListView has none to recycle. Its TextView is
            // cached in the view's tag, so recycled rows skip findViewById.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_updateres, null);
                holder = new Holder();
                holder.strVer = (TextView) convertView.findViewById(R.id.version_name);
                convertView.setTag(holder);
            }
            else {
                holder = (Holder) convertView.getTag();
            }

            ResItem item = getItem(position);
            holder.strVer.setText(item.strVer);
            return convertView;
        }
    }

    /**
     * Reads firmware/update.txt under the CCDP_Web folder for the current language. Each line is a
     * path relative to the app root and is deleted in turn, and then the list file itself is
     * removed. For example, contents "fw/a.bin\r\nfw/b.bin" delete <root>/fw/a.bin and
     * <root>/fw/b.bin. If the list file is absent, nothing is deleted.
     */
    protected void deleteFirmwareBin() {
        String lpath = FileUtils.combinePath(new String[]{AppFolderDef.getPath("CCDP_Web"),
                                             LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), "firmware/update.txt"});
        if (!FileUtil.ExistFile(lpath)) {
            return;
        }
        String str = FileUtils.readTxtFile(lpath);
        // Lines are split only on "\r\n", so a file with bare "\n" line ends yields one entry that
        // holds the whole text.
        String[] files = str.split("\r\n");

        for (String file : files) {
            android.util.Log.e(TAG, "delete file:" + file);
            boolean result = FileUtils.deleteFile(FileUtils.combinePath(new String[]{AppFolderDef.getRootDir(), file}));
            android.util.Log.e(TAG, "delete file result:" + result);
        }
        FileUtils.deleteFile(lpath);
    }

    /**
     * Runs after a successful update; subclasses may override it to do more than finish.
     */
    protected void onEndUpdateRes() {
        finish();
    }

    /**
     * The back key is ignored, so this screen closes through the close button or through
     * onEndUpdateRes after a successful update.
     */
    @Override
    public void onBackPressed() {
    }
}
