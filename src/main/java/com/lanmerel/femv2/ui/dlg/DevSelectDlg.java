/*
 * A two-level picker over a JSON menu. setMenuObject loads root.menu.item as the main list;
 * tapping a main entry switches the grid to that entry's own item array, and tapping a sub entry
 * reads its node fields and reports them through onBtnTap with DLG_BTN_INDEX_OK. mFirstPost holds
 * the chosen main index, or -1 while the main list is shown, and the adapter reads it to decide
 * which array to count and render. A row of breadcrumb TextViews built from mRootPath and
 * mRelativePath tracks the level: back drops the sub-level crumb and returns to the main list,
 * while cancel, or back at the top, reports DLG_BTN_INDEX_CANCEL.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.StringUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：选择设备型号
 */

public class DevSelectDlg extends FileDlg {

    private JSONObject mMenuObject;

    /**
     * Index of the main entry whose sub list is shown, or -1 while the main list is shown. It is
     * set in init, the item click handler, onBackPressed and resetDirLs.
     */
    private int mFirstPost;
    /**
     * The array shown at the top level, taken from root.menu.item; null until setMenuObject parses
     * it.
     */
    private JSONArray mMainMenu;
    /**
     * The item array of the chosen main entry; it is only read while mFirstPost is not negative.
     */
    private JSONArray mSubMenu;

    private MyAdapter   mAdapter;
    private GridView mListView;


    public DevSelectDlg(Context context) {
        super(context);
    }

    public DevSelectDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DevSelectDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mFirstPost = -1;
        mType = 256;

        LayoutInflater lf = getLayoutInflater();

        View mView = lf.inflate(R.layout.dialog_dev_select, null);
        mDirListLayout = (LinearLayout) mView.findViewById(R.id.dir_list);

        mListView = (GridView) mView.findViewById(R.id.hex_dev_list);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mRelativePath = null;
        TextView tvCancel = (TextView) mView.findViewById(R.id.textViewCancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DLG_BTN_INDEX_CANCEL with an empty array is the result for cancel and for back at
                // the top level.
                onBtnTap(DLG_BTN_INDEX_CANCEL, new String[0]);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On the main level, the first tap picks a sub list; while a sub list is shown, a
                // tap picks a device.
                if (mFirstPost < 0) {
                    mFirstPost = position;

                    try {
                        // mFirstPost is already set; if parsing throws, it is cleared so the list
                        // stays on the main menu.
                        mSubMenu = mMainMenu.getJSONObject(position).getJSONArray("item");
                        String strMenuName = ((JSONObject) mMainMenu.get(position)).getString("name");
                        mRelativePath = strMenuName;
                        String parDirPath = mRootPath;
                        // The entry's name becomes the relative path and a breadcrumb. For
                        // example, root /hex/ and name A give resetDirLs("/hex/A"), which builds
                        // the crumbs hex and A.
                        if (!StringUtils.isEmpty(mRelativePath)) {
                            parDirPath += DevSelectDlg.this.mRelativePath;
                        }
                        resetDirLs(parDirPath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mFirstPost = -1;
                    }

                } else {

                    String strName = null;
                    String strAddress = null;
                    String strEcuContent = null;
                    String strPubKey = null;
                    String strLic = null;
                    String strDev = null;
                    String strFuncId = null;

                    try {
                        // getString and getJSONObject throw when a key is missing, so name,
                        // node.address, node.ecu.content, node.pub.content and node.functionId
                        // must all be present.
                        JSONObject node = mSubMenu.getJSONObject(position).getJSONObject("node");

                        strName = mSubMenu.getJSONObject(position).getString("name");
                        strAddress = node.getString("address");
                        strEcuContent = node.getJSONObject("ecu").getString("content");
                        strPubKey = node.getJSONObject("pub").getString("content");
                        strFuncId = node.getString("functionId");

                        // dev and lic are optional and fall back to functionId; for example, a
                        // node with functionId F and no dev gives strDev F.
                        strDev = node.has("dev") ? node.getString("dev") : strFuncId;
                        strLic = node.has("lic") ? node.getString("lic") : strFuncId;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Receivers read by position: name, address, ecu, pub, functionId, dev, lic.
                    // After a JSON error nothing is sent, since the handler above returns.
                    String strArray[] = {strName, strAddress, strEcuContent, strPubKey, strFuncId, strDev, strLic};
                    DevSelectDlg.this.onBtnTap(DLG_BTN_INDEX_OK, strArray);
                }
            }
        });

        setContentView(mView);

        // Cancelling by back or outside touch is turned off; onBackPressed below handles back.
        this.setCancelable(false);

        Window window = getWindow();
        if (window != null) {

            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (m != null) {

                m.getDefaultDisplay().getMetrics(metrics);

                // The window is sized to 95% of the display width and 85% of its height, so
                // 1080x2340 gives 1026x1989 pixels. The MATCH_PARENT values assigned first are
                // replaced by these.
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.width = (int) (metrics.widthPixels * 0.95);
                wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.height = (int) (metrics.heightPixels * 0.85);
                window.setAttributes(wl);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mDirItems.size() > 1) {
            // A sub list is open only when the last crumb's path is longer than the root, for
            // example tag /hex/A/ against root /hex/. That crumb is removed and the main list
            // returns. With one crumb or none, or with no root set, back reports cancel.
            if (!StringUtils.isEmpty(mRootPath) && mDirItems.get(mDirItems.size() - 1).getTag().toString().length() > mRootPath.length()) {
                TextView cTv = mDirItems.remove(mDirItems.size() - 1);
                mDirListLayout.removeView(cTv);
                mFirstPost = -1;
                resetListView(mDirItems.get(mDirItems.size() - 1).getTag().toString());
                return;
            }
        }
        onBtnTap(DLG_BTN_INDEX_CANCEL, new String[0]);
    }

    /**
     * Normalises the root to start and end with the separator, so hex becomes /hex/; the length
     * comparisons in resetDirLs and onBackPressed rely on this form. An empty or null root returns
     * before any crumb is built.
     */
    public void setRootPath(String rootPath) {
        mRootPath = rootPath;

        if (StringUtils.isEmpty(mRootPath)) {
            return;
        }
        if (!this.mRootPath.startsWith(File.separator)) {
            this.mRootPath = File.separator + this.mRootPath;
        }
        if (!this.mRootPath.endsWith(File.separator)) {
            this.mRootPath += File.separator;
        }

        String parDirPath = mRootPath;
        if (!StringUtils.isEmpty(mRelativePath)) {
            // If mRelativePath already ends in a separator, the path gets a doubled separator.
            // That yields an empty segment, which resetDirLs skips, so the crumbs come out the
            // same whichever setter runs last.
            parDirPath = parDirPath + mRelativePath + File.separator;
        }

        this.resetDirLs(parDirPath);
    }

    public void setRelativePath(String relativePath) {
        mRelativePath = relativePath;
        if (StringUtils.isEmpty(mRelativePath)) {
            return;
        }

        String tempStr = mRelativePath;
        if (!mRelativePath.endsWith(File.separator)) {
            mRelativePath += File.separator;
        }

        // tempStr holds the relative path without the added trailing separator and is joined to
        // the root with exactly one separator. Root /hex/ with /A, root /hex/ with A, and root
        // /hex with A all give /hex/A.
        if (!StringUtils.isEmpty(mRootPath)) {
            if (mRootPath.endsWith(File.separator) || tempStr.startsWith(File.separator)) {
                if (mRootPath.endsWith(File.separator) && tempStr.startsWith(File.separator)) {
                    tempStr = mRootPath + tempStr.substring(1);
                } else {
                    tempStr = mRootPath + tempStr;
                }
            } else {
                tempStr = mRootPath + File.separator + tempStr;
            }
        }
        if (!tempStr.startsWith(File.separator)) {
            tempStr = File.separator + tempStr;
        }
        resetDirLs(tempStr);
    }

    /**
     * Rebuilds the breadcrumb row from scratch. Each non-empty path segment gets a TextView tagged
     * with the path up to and including that segment, so /hex/A gives hex tagged /hex/ and A
     * tagged /hex/A/.
     */
    private void resetDirLs(String dirPath) {
        this.mDirItems.clear();
        this.mDirListLayout.removeAllViews();

        if (dirPath != null && dirPath.length() > 0) {
            // Reaching exactly the root path, for example by tapping its crumb, returns the grid
            // to the main list.
            if (dirPath.equals(mRootPath)) {
                mFirstPost = -1;
            }

            String[] dirArray = dirPath.split(File.separator);
            String partPath = File.separator;
            for (String spPath : dirArray) {
                if (StringUtils.isEmpty(spPath)) {
                    continue;
                }
                partPath += spPath + File.separator;
                TextView tv = (TextView) mLayoutInflater.inflate(R.layout.z_dir_item, null);

                // Crumbs shorter than the root get no click listener. With root /a/b/, crumb a
                // (tagged /a/) ignores taps, while b (tagged /a/b/) and deeper crumbs respond.
                if (!StringUtils.isEmpty(mRootPath) && partPath.length() >= mRootPath.length()) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a crumb rebuilds the row up to that crumb's tag and drops
                            // deeper crumbs; tapping the root crumb also resets mFirstPost through
                            // the equality check above.
                            String tag = v.getTag().toString();
                            DevSelectDlg.this.resetDirLs(tag);
                        }
                    });
                }

                tv.setTag(partPath);
                tv.setText(spPath);
                this.mDirItems.add(tv);
                mDirListLayout.addView(tv);
            }

            resetListView(dirPath);
        }
    }

    /**
     * Only refreshes the adapter; what the grid shows depends on mFirstPost and the JSON arrays,
     * not on dirPath.
     */
    private void resetListView(final String dirPath) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If root.menu.item is missing, the exception is printed and mMainMenu keeps its previous
     * value, which is null for a new dialog, so the grid stays empty. A null menuObject throws
     * NullPointerException, which is not caught here.
     */
    public void setMenuObject(JSONObject menuObject) {
        mMenuObject = menuObject;
        try {
            mMainMenu = mMenuObject.getJSONObject("root").getJSONObject("menu").getJSONArray("item");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * A view holder stored as each grid cell's tag, so recycled cells skip findViewById.
     */
    class Holder {
        public TextView menuItem;
    }

    class MyAdapter extends BaseAdapter {


        /**
         * Counts the main array while mFirstPost is negative and the sub array otherwise; a null
         * array counts as zero.
         */
        @Override
        public int getCount() {
            if (mFirstPost < 0) {
                return mMainMenu != null ? mMainMenu.length() : 0;
            }
            return mSubMenu != null ? mSubMenu.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            try {
                if (mFirstPost < 0 && mMainMenu != null && mMainMenu.length() > position) {
                    mMainMenu.get(position);
                } else if (mSubMenu != null && mSubMenu.length() > position) {
                    mSubMenu.get(position);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder tmpHolder;
            View mView;
            if (convertView != null) {
                mView = convertView;
                tmpHolder = (Holder) mView.getTag();
            } else {
                mView = mLayoutInflater.inflate(R.layout.dialog_dev_select_item, null);
                tmpHolder = new Holder();
                tmpHolder.menuItem = mView.findViewById(R.id.dev_name);
                mView.setTag(tmpHolder);
            }
            // If the JSON read fails, the name stays empty and the cell shows blank text.
            String m_name = "";

            try {
                if (mFirstPost < 0) {
                    m_name = ((JSONObject) mMainMenu.get(position)).getString("name");
                } else {
                    m_name = ((JSONObject) mSubMenu.get(position)).getString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            Spannable spanText = new SpannableString(m_name);
            // The whole name is underlined and coloured red; an empty name gives zero-length
            // spans.
            spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置下划线
            spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tmpHolder.menuItem.setText(spanText);

            return mView;
        }
    }
}
