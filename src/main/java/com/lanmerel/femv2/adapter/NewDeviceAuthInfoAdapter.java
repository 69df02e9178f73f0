/*
 * Lists module authorization entries, each row showing a function name, an id, an authorization
 * time and an authorized or unauthorized status. getView fills the row from formatted string
 * resources, then setTextColorForAuthText recolors the status text after its first colon according
 * to getAuthorized. The list can be replaced with setDevAuthInfoLs or grown with addDevAuthInfo;
 * neither refreshes the view.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.mode.NewDeviceAuthInfo;
import com.lanmerel.femv2.support.LanguageChange;

import java.util.ArrayList;
import java.util.List;

public class NewDeviceAuthInfoAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<NewDeviceAuthInfo.ModulesBean> devAuthInfoLs;

    public void setDevAuthInfoLs(List<NewDeviceAuthInfo.ModulesBean> devAuthInfoLs) {
        // Keeps the caller's list, so later addDevAuthInfo calls append to that same list.
        this.devAuthInfoLs = devAuthInfoLs;
    }

    public void addDevAuthInfo(NewDeviceAuthInfo.ModulesBean devAuthInfo) {
        // Creates the list on the first add when none was given; adding at index size is an
        // append.
        if (devAuthInfoLs == null) devAuthInfoLs = new ArrayList<>();
        devAuthInfoLs.add(devAuthInfoLs.size(), devAuthInfo);
    }

    public NewDeviceAuthInfoAdapter(Context ctx, List<NewDeviceAuthInfo.ModulesBean> devAuthInfoLs) {
        this.context = ctx;
        this.devAuthInfoLs = devAuthInfoLs;
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * downloadedColor is used when getAuthorized is 1 and undownloadColor for any other value;
     * both must be strings that Color.parseColor accepts.
     */
    private String downloadedColor   = "#0000ff";
    private String undownloadColor   = "#ff0000";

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
        // Every row reports id 0.
        return 0;
    }

    class HolderView {
        TextView textViewName;
        TextView TextViewDs;
        TextView textViewId;
        TextView textViewDt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dev_auth_into, null);
            holder = new HolderView();
            // Setting the tag before the lookups works because the holder object stored in the tag
            // is the same one filled in just after.
            convertView.setTag(holder);

            holder.textViewId  = convertView.findViewById(R.id.textViewFuncId);
            holder.textViewName = convertView.findViewById(R.id.textViewFuncName);
            holder.textViewDt   = convertView.findViewById(R.id.textViewDatetime);
            holder.TextViewDs   = convertView.findViewById(R.id.textViewStatus);

        } else {
            holder = (HolderView) convertView.getTag();
        }

        final NewDeviceAuthInfo.ModulesBean info = devAuthInfoLs.get(position);

        // When getLanguageNO returns 2, the name comes from getClassNameEn; otherwise it comes
        // from getClassName.
        holder.textViewName.setText(String.format(context.getString(R.string.funcName),LanguageChange.getLanguageNO() == 2 ? info.getClassNameEn() : info.getClassName()));
        holder.textViewId.setText(String.format(context.getString(R.string.funcId), info.getFunctionId()));
        holder.textViewDt.setText(String.format(context.getString(R.string.authDt),info.getAuthorizedTime()));
        // Only getAuthorized 0 gives the unauthorized label, while the color needs exactly 1 for
        // downloadedColor, so any other value gets the authorized label with undownloadColor.
        holder.TextViewDs.setText(Html.fromHtml(String.format(context.getString(R.string.dev_auth_download_status), info.getAuthorized() == 0 ? context.getString(R.string.dev_auth_status_unauthorized) : context.getString(R.string.dev_auth_status_authorized))));
        setTextColorForAuthText(holder.TextViewDs,  info.getAuthorized() == 1 ? downloadedColor : undownloadColor);

        return convertView;
    }

    private void setTextColorForAuthText(TextView textView, String color){
        String content = textView.getText().toString();
        // The span starts one past the text before the first colon, which skips the colon itself:
        // for "Status:Authorized" it covers index 7 to the end. With no colon, the start exceeds
        // the length and setSpan throws, so the status string must contain one.
        String subStr = content.split(":")[0];
        SpannableString spanStr = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
        spanStr.setSpan(colorSpan, subStr.length()+1, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spanStr);
    }
}
