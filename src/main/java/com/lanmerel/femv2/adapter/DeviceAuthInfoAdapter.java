/*
 * Backs a list view with device authorization records, one row each showing a function id, a
 * function name chosen by the current language setting, the authorization time and a download
 * status. The row list can be replaced or appended to. Neither way sends a change notification.
 * getView fills each row through a cached holder and formats every field from a string resource.
 * It then recolors the status text after its first colon: blue for status 1, red for any other
 * status.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoMode;
import com.lanmerel.femv2.support.LanguageChange;

import java.util.ArrayList;
import java.util.List;

public class DeviceAuthInfoAdapter extends BaseAdapter{
    Context context;;
    LayoutInflater inflater;

    /**
     * Backing rows. This may be null until a list is set or the first addDevAuthInfo runs, and
     * getCount reports 0 rows while it is null.
     */
    List<DeviceAuthInfoMode> devAuthInfoLs;
    /**
     * Hex strings for Color.parseColor. Blue is used when the status is 1 and red for every other
     * value.
     */
    private String downloadedColor = "#0000ff";
    private String undownloadColor = "#ff0000";

    public DeviceAuthInfoAdapter(Context context ,List<DeviceAuthInfoMode> list) {
        this.context = context;
        devAuthInfoLs = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference only. The view shows the new rows once the adapter is notified.
     */
    public void setDevAuthInfoLs(List<DeviceAuthInfoMode> devAuthInfoLs) {
        this.devAuthInfoLs = devAuthInfoLs;
    }

    public void addDevAuthInfo(DeviceAuthInfoMode info){
        // Creates the list on first use, so appending works even when a null list was passed in.
        // Adding at index size() appends at the end.
        if (devAuthInfoLs == null){
            devAuthInfoLs = new ArrayList<>();
        }

        devAuthInfoLs.add(devAuthInfoLs.size() , info);
    }

    @Override
    public int getCount() {
        return devAuthInfoLs == null ? 0 : devAuthInfoLs.size();
    }

    @Override
    public Object getItem(int position) {
        return devAuthInfoLs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. BaseAdapter does not claim stable ids by default, so ids are not
        // relied on.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // New rows are inflated without a parent and get a holder stored as their tag. Recycled
        // rows reuse those four views without calling findViewById again.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_dev_auth_into, null);
            holderView = new HolderView();
            convertView.setTag(holderView);

            holderView.textViewId = (TextView) convertView.findViewById(R.id.textViewFuncId);
            holderView.textViewName = (TextView) convertView.findViewById(R.id.textViewFuncName);
            holderView.textViewDt = (TextView) convertView.findViewById(R.id.textViewDatetime);
            holderView.TextViewDs = (TextView) convertView.findViewById(R.id.textViewStatus);
        }else {
            holderView = (HolderView)convertView.getTag();
        }

        DeviceAuthInfoMode mode = devAuthInfoLs.get(position );
        holderView.textViewId.setText(String.format(context.getString(R.string.funcId) , mode.getFuncId()));
        // Language number 2 selects the English function name; any other value shows the default
        // name.
        holderView.textViewName.setText(String.format(context.getString(R.string.funcName),
                LanguageChange.getLanguageNO() == 2? mode.getFuncNameEn():mode.getFuncName()));
        holderView.textViewDt.setText(String.format(context.getString(R.string.authDt) , mode.getAuthTime()));
        // The status resource is parsed as HTML after formatting, with getStatusForStr supplying
        // the status wording for this context.
        holderView.TextViewDs.setText(Html.fromHtml(String.format(context.getString(R.string.dev_auth_download_status),mode.getStatusForStr(context))));

        // Must run after the setText above, because the helper reads the text back from the view
        // to place its span.
        setTextColorForAuthText(holderView.TextViewDs ,(1== mode.getStatus())?downloadedColor:undownloadColor);

        return convertView;
    }

    // Colors the part of the text after the first ':'
    private void setTextColorForAuthText(TextView textView , String colorValue){
        String textDes= textView.getText().toString();
        String[] dartStr=textDes.split(":");
        SpannableString ss = new SpannableString(textDes);
        // The span starts one past the first segment of split(":"). For "Status: Done" that
        // segment is "Status" (length 6), so coloring covers index 7 to the end. The text
        // therefore needs a colon; without one the start index passes the end of the text.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor(colorValue)), dartStr[0].length()+1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    class HolderView{
        TextView textViewId;
        TextView textViewName;
        TextView textViewDt;
        TextView TextViewDs;
    }

}
