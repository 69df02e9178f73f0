/*
 * Builds a dialog with a title, a message and a row of buttons generated from a SparseArray of
 * titles. Each key becomes the tag of its button and is passed to onBtnTap when that button is
 * tapped. Only the constructor taking the message and titles inflates the layout and builds the
 * buttons; init only sets the dialog type. The title and message setters store the text, update
 * the views when they exist, and return the dialog for chaining.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.ScreenUtil;

public class MoreBtnDlg extends SimpleDlg {
    private SparseArray<String> btnTitles;

    public MoreBtnDlg(Context context, int theme) {
        super(context, theme);
    }

    public MoreBtnDlg(Context context, String msg, SparseArray<String> btnTitles) {
        super(context);
        // The fields are set before initView, because it reads both of them.
        this.btnTitles = btnTitles;
        mMessage = msg;
        initView();
    }

    public MoreBtnDlg setBtnTitles(String content, String titles) {
        return this;
    }

    @Override
    public MoreBtnDlg setTitle(String title) {
        this.mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
        }
        return this;
    }

    @Override
    public MoreBtnDlg setMsg(String msg) {
        this.mMessage = msg;
        if (mMsgView != null) {
            mMsgView.setText(mMessage);
        }
        return this;
    }

    protected MoreBtnDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mType = DLG_TYPE_MORE;
    }

    private void initView() {
        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.dialog_yesno, null);
        mTitleView = dlgView.findViewById(R.id.titleTv);
        mMsgView = dlgView.findViewById(R.id.tipTv);
        setContentView(dlgView);
        setBtns();
        setCancelable(false);
        mMsgView.setText(mMessage);
    }

    private void setBtns() {
        // Null or empty titles leave the layout's own content in the button row untouched.
        if (btnTitles == null || btnTitles.size() < 1) {
            return;
        }

        LinearLayout layout = findViewById(R.id.btnList);
        // Clears whatever views the layout declares in the row before the generated buttons are
        // added.
        layout.removeAllViews();

        // A SparseArray iterates in ascending key order, so the buttons follow their keys. For
        // example, keys 2 and 0 put the key-0 button first.
        for (int i = 0; i < btnTitles.size(); i++) {
            addBtn(layout, btnTitles.get(btnTitles.keyAt(i)), btnTitles.keyAt(i));
        }
    }

    /**
     * The spacer depends on the position, not the key, so spacers go only between buttons
     * whatever the keys are.
     */
    private void addBtn(ViewGroup layout, String title, int index) {
        // Spacer between buttons
        if (layout.getChildCount() > 0) {
            View space = new View(mContext);
            space.setBackgroundColor(Color.TRANSPARENT);
            layout.addView(space, new LinearLayout.LayoutParams(ScreenUtil.dp2px(5), LinearLayout.LayoutParams.MATCH_PARENT));
        }

        TextView btnView = new TextView(mContext);
        btnView.setTextColor(mContext.getResources().getColorStateList(R.color.tb_text_color));
        btnView.setBackground(mContext.getResources().getDrawable(R.drawable.custom_text_bt_bg_select));
        btnView.setGravity(Gravity.CENTER);
        btnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.y48));
        btnView.setText(title);
        btnView.setTag(index);
        btnView.setOnClickListener(clickListener);
        // Every button gets the same weight of 1, so the buttons share the row's space evenly,
        // apart from the fixed 5 dp spacers.
        layout.addView(btnView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the SparseArray key, so a tap reports that key, not the button's
            // position.
            onBtnTap((int) view.getTag());
        }
    };
}
