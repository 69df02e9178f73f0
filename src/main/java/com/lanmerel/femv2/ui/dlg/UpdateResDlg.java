/*
 * Shows a non-cancelable dialog with OK, No and info buttons that offers a resource update.
 * Callers chain setTitle, setMsg, setBtnTitles, SetVersion and setSize after construction.
 * SetVersion turns each version entry's download path into a display label and keeps the entries.
 * The info button packs the labels, the entry list and the size into an Intent, dismisses the
 * dialog and opens UpdateResInfo, which reads the same three extra keys. OK and No pass the shared
 * button indices to onBtnTap.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.support.UpdateCheckResInfo;

import java.io.Serializable;
import java.util.List;

public class UpdateResDlg extends SimpleDlg {

    private UpdateCheckResInfo mResInfo;

    /**
     * Display labels built by SetVersion, one per version entry and in the same order; sent as the
     * "versions" extra.
     */
    private String[] mlistVers;
    private long mSize;

    /**
     * Entries sent as the "updatereskey" extra; UpdateResInfo passes them unchanged to
     * Update.updateRes2.
     */
    private List<UpdateCheckResInfo.VersionsEntity> mVersionList;

    public UpdateResDlg(Context context) {
        super(context);
    }

    @Override
    public UpdateResDlg setMsg(String message) {
        this.mMessage = message;
        if (mMsgView != null) {
            mMsgView.setText(mMessage);
        }
        return this;
    }

    public UpdateResDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UpdateResDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        try {
            // The layout replaces the base dialog's content, so mTitleView and mMsgView are
            // rebound here to its title and tip views; setTitle and setMsg write to whichever
            // views these fields point at.
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_update_res_dlg, null);
            mTitleView = (TextView) view.findViewById(R.id.titleTv);
            mMsgView = (TextView) view.findViewById(R.id.tipTv);
            TextView okBtn = (TextView) view.findViewById(R.id.okBtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBtnTap(DLG_BTN_INDEX_OK);
                }
            });

            TextView noBtn = (TextView) view.findViewById(R.id.noBtn);
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBtnTap(DLG_BTN_INDEX_CANCEL);
                }
            });

            TextView info = (TextView) view.findViewById(R.id.infoBtn);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extra keys must match those read in UpdateResInfo.initView. The
                    // Serializable cast runs before dismiss, so if it throws, the exception is
                    // printed and the dialog stays open.
                    Intent intent = new Intent(getContext(), UpdateResInfo.class);
                    try {
                        intent.putExtra("versions", mlistVers);
                        intent.putExtra("updatereskey", (Serializable) mVersionList);
                        intent.putExtra("updateSize", mSize);
                        dismiss();
                        getContext().startActivity(intent);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            setContentView(view);
            setCancelable(false);
            mType = DLG_TYPE_YES_NO;
            mId = 0;
        }
        catch (Exception e) {
        }
    }

    @Override
    public UpdateResDlg setTitle(String title) {
        this.mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
        }
        return this;
    }

    /**
     * The buttons are looked up on the dialog itself, so they are found only after init has set
     * the content view; a missing button is skipped.
     */
    public UpdateResDlg setBtnTitles(String okTitle, String infoTitle, String noTitle) {
        TextView okBtn = (TextView) findViewById(R.id.okBtn);
        TextView noBtn = (TextView) findViewById(R.id.noBtn);
        TextView infoBtn = (TextView) findViewById(R.id.infoBtn);
        if (okBtn != null)
            okBtn.setText(okTitle);
        if (noBtn != null)
            noBtn.setText(noTitle);
        if (infoBtn != null)
            infoBtn.setText(infoTitle);
        return this;
    }

    /**
     * Each element is cast to VersionsEntity, and each path must contain ".zip", because the label
     * is cut at that suffix.
     */
    public UpdateResDlg SetVersion(List VersionList) {
        String[] vers = new String[VersionList.size()];
        for (int i = 0; i < VersionList.size(); i++) {
            String ver = ((UpdateCheckResInfo.VersionsEntity) VersionList.get(i)).path;
            vers[i] = ver;
            // Example: "files/res_2.1.zip" becomes "res_2.1.zip" after the last slash, and then
            // "res_2.1" once cut at ".zip". A path with no slash is kept whole, because
            // lastIndexOf returns -1 and the start index becomes 0.
            vers[i] = ver.substring(ver.lastIndexOf('/') + 1, vers[i].length());
            vers[i] = vers[i].substring(0, vers[i].indexOf(".zip"));
            // The tab separates the version from a fixed description text shown in the list row.
            vers[i] = vers[i] + "\t无描述(No description)";
        }
        mlistVers = vers;
        mVersionList = VersionList;
        return this;
    }

    public void setVersionList(List<UpdateCheckResInfo.VersionsEntity> VersionList) {
        this.mVersionList = VersionList;
    }

    /**
     * Returns the stored value so the caller can use it inline.
     */
    public long setSize(long size) {
        this.mSize = size;
        return this.mSize;
    }

    /**
     * The empty override means the back key leaves the dialog open, in addition to
     * setCancelable(false) in init.
     */
    @Override
    public void onBackPressed() {
    }
}
