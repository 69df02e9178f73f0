/*
 * Extends the address range dialog with a fill source chosen on a two-segment control. Loop fill
 * takes a repeating hex string, and file fill takes a file whose size must match the range. init
 * adds the segment control, the file-select button and the uppercase watcher on the fill field.
 * The segment listener swaps which of the two layouts is visible and records the choice in
 * currentSegmentIndex. okTap validates the active source first and then defers to HexAddrSelectDlg
 * for the address checks. Callers read the result through getFillingType, getFillData and
 * getFilePath.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;

import java.io.File;

public class HexFillDlg extends HexAddrSelectDlg {
    /**
     * Segment positions on the control, also returned by getFillingType: 0 for loop fill, 1 for
     * file fill.
     */
    public static final int FILE_FILL_SGM_INDEX = 1;
    public static final int LOOP_FILL_SGM_INDEX = 0;
    private int currentSegmentIndex = LOOP_FILL_SGM_INDEX;
    private String filePath;

    public HexFillDlg(Context context) {
        super(context);
    }

    public HexFillDlg(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HexFillDlg(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public HexFillDlg(Context context, String title, String startAddr, String
        endAddress, String minAddr, String maxAddr, int minLen, int maxLen,
                      String filePath, boolean cancelable, DialogInterface.OnClickListener onClickListener) {
        super(context, title, startAddr, endAddress, minAddr, maxAddr, minLen, maxLen,cancelable, onClickListener);
        this.filePath = filePath;

        // A non-empty path opens the dialog on the file segment instead of the loop segment and
        // shows the file name.
        if (!StringUtils.isEmpty(filePath)){
            setFileName(filePath);
            // The field initializer set currentSegmentIndex back to LOOP_FILL_SGM_INDEX after init
            // ran, so this branch is taken here. It repeats the layout switch that the segment
            // listener performs.
            if (FILE_FILL_SGM_INDEX != currentSegmentIndex){
                currentSegmentIndex = FILE_FILL_SGM_INDEX;
                SegmentControlView segmentControlView =  (SegmentControlView) findViewById(R.id.segmentControlView);
                segmentControlView.setSelectedIndex(currentSegmentIndex);
                findViewById(R.id.file_fill_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.loop_fill_layout).setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void init() {
        // This runs from inside the Input2Dlg constructor, before this class's field initializers.
        // currentSegmentIndex therefore still reads 0 here, which equals LOOP_FILL_SGM_INDEX.
        super.init();

        ((EditText)findViewById(R.id.loop_fill_et)).addTextChangedListener(textWatcher);
        findViewById(R.id.file_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    // Reports the code 123, which differs from OK_POSITION and CANCEL_POSITION,
                    // and then cancels this dialog. A chosen path can later be shown through
                    // setFileName or the constructor's filePath argument.
                    mOnClickListener.onClick(HexFillDlg.this, 123);
                }
                cancel();
            }
        });

        findViewById(R.id.extra_layout).setVisibility(View.VISIBLE);
        SegmentControlView segmentControlView =  (SegmentControlView) findViewById(R.id.segmentControlView);

        segmentControlView.setSelectedIndex(currentSegmentIndex);
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // A repeat selection of the current segment returns early and leaves the layouts
                // unchanged.
                if (currentSegmentIndex == newSelectedIndex)
                    return;
                currentSegmentIndex = newSelectedIndex;
                switch (currentSegmentIndex){
                    case LOOP_FILL_SGM_INDEX:
                        findViewById(R.id.file_fill_layout).setVisibility(View.GONE);
                        findViewById(R.id.loop_fill_layout).setVisibility(View.VISIBLE);
                        break;
                    case FILE_FILL_SGM_INDEX:
                        findViewById(R.id.file_fill_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.loop_fill_layout).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void okTap() {
        if (currentSegmentIndex == LOOP_FILL_SGM_INDEX){
            EditText editText = (EditText)findViewById(R.id.loop_fill_et);
            String fillData = editText.getText().toString();
            // Each hex byte takes two characters, so odd lengths fail: 'A1B' is rejected and
            // 'A1B2' passes.
            if (StringUtils.isEmpty(fillData) || fillData.length() % 2 > 0) {
                ToastUtil.showTipMessage(mContext, mContext.getString(R.string.replaceCharactersCountErr));
                return;
            }
        }
        else if (FILE_FILL_SGM_INDEX == currentSegmentIndex){
            if (filePath == null){
                ToastUtil.showTipMessage(mContext, mContext.getString(R.string.selectFileFM));
                return;
            }
            File file = new File(filePath);
            String startAddr = mFirstEditText.getText().toString();
            String endAddr = mSecondEditText.getText().toString();
            // The file must hold exactly one byte per address, counting both ends; if the fields
            // convert to 16 and 31, the file must be 16 bytes long. This check runs before the
            // base class's address checks.
            if (!file.exists() || file.length() != (string2int(endAddr) - string2int(startAddr) + 1)){
                ToastUtil.showTipMessage(mContext, mContext.getString(R.string.dataInconsistenciesInLength));
                return;
            }
        }
        // Address validation, dismissal and the OK report all happen in the inherited okTap.
        super.okTap();
    }

    public void setFileName(String filePath){
        boolean fileExsit = !StringUtils.isEmpty(filePath);

        File file = new File(filePath);
        fileExsit = fileExsit && file.exists();

        // The path is stored even when the file does not exist, and okTap checks existence again
        // before accepting it.
        this.filePath = filePath;
        ((TextView) findViewById(R.id.fill_file_name)).setText(fileExsit ? file.getName() : "请选择填充文件");
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFillData(){
        return ((EditText)findViewById(R.id.loop_fill_et)).getText().toString();
    }

    public int getFillingType(){
        return currentSegmentIndex;
    }
}
