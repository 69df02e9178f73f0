/*
 * Shows a dialog with four wheels for a start time and an end time in hours and minutes, filled
 * with zero-padded labels built in the constructor. setData may preselect the wheels from "HH:mm"
 * strings. The confirm button closes the dialog and reports both times through CallBack only when
 * the start is strictly earlier than the end; otherwise it shows a tip and stays open. setListener
 * has to be called before confirming, because onClick invokes the callback directly.
 */
package com.lanmerel.femv2.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.net.message.YHMessage;
import com.lanmerel.femv2.ui.wheelview.LoopView;
import com.lanmerel.femv2.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TimerPickerDiaglog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private Button submit_tv;
    private Button cancel_tv;
    private LoopView start_h;
    private LoopView start_m;
    private LoopView over_h;
    private LoopView over_m;
    private CallBack mcall;

    public TimerPickerDiaglog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContentView(R.layout.dialog_timer_picker);
        submit_tv = (Button) findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);
        cancel_tv = (Button) findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
        start_h = (LoopView) findViewById(R.id.start_h);
        start_m = (LoopView) findViewById(R.id.start_m);
        over_h = (LoopView) findViewById(R.id.over_h);
        over_m = (LoopView) findViewById(R.id.over_m);

        // Each item's index equals its numeric value (index 7 holds "07"), which lets setData pass
        // parsed numbers straight in as wheel positions.
        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String hour = String.valueOf(i);
            if (i < 10) {
                hour = "0" + hour;
            }
            hours.add(hour);
        }
        for (int i = 0; i < 60; i++) {
            String minute = String.valueOf(i);
            if (i < 10) {
                minute = "0" + minute;
            }
            minutes.add(minute);
        }

        start_h.setItems(hours);
        start_h.setTextSize(20);
        start_m.setItems(minutes);
        start_m.setTextSize(20);
        over_h.setItems(hours);
        over_h.setTextSize(20);
        over_m.setItems(minutes);
        over_m.setTextSize(20);
    }

    public void setListener(CallBack call) {
        mcall = call;
    }

    /**
     * Each argument is expected as "HH:mm": for "08:30", the hour wheel starts at index 8 and the
     * minute wheel at 30. An empty or null argument leaves that pair at its default position. A
     * string without a colon, or with non-digits, throws while parsing.
     */
    public void setData(String starttime, String overtime) {
        if (!TextUtils.isEmpty(starttime)) {
            String[] data = TextUtils.split(starttime, ":");
            start_h.setInitPosition(Integer.parseInt(data[0]));
            start_m.setInitPosition(Integer.parseInt(data[1]));
        }
        if (!TextUtils.isEmpty(overtime)) {
            String[] data = TextUtils.split(overtime, ":");
            over_h.setInitPosition(Integer.parseInt(data[0]));
            over_m.setInitPosition(Integer.parseInt(data[1]));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_tv:
                String start_hh = start_h.getContent();
                String start_mm = start_m.getContent();
                String over_hh = over_h.getContent();
                String over_mm = over_m.getContent();
                // Both parts are always two digits, so the plain string comparison below orders
                // the times chronologically: "09:45" sorts below "10:00" because '0' comes before
                // '1'.
                String start = start_hh + ":" + start_mm;
                String over = over_hh + ":" + over_mm;
                // 比较时间
                boolean boo = true;
                // Equal times and a start later than the end are both rejected, so the range must
                // fall within one day; "22:00" to "06:00" is refused.
                if (start.equals(over)) {
                    boo = false;
                } else if (start.compareTo(over) > 0) {
                    boo = false;
                }
                if (boo) {
                    dismiss();
                    mcall.onSelectedTime(start, over);
                } else {
                    ToastUtil.showTipMessage(getContext(), getContext().getString(R.string.timeBoundError));
                }
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
        }
    }

    /**
     * Returns true only when the message's command equals that constant and its first byte is
     * zero; the string read at index 1 does not affect the result.
     */
    private boolean check(YHMessage msg) {
        byte status = msg.get(0);
        String error = msg.getStr(1);
        if (msg.cmd == 10747916 && status == 0x00) {
            return true;
        }
        return false;
    }

    public interface CallBack {
        void onSelectedTime(String start, String over);
    }
}
