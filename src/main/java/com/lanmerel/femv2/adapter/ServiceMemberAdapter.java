/*
 * Shows a searchable list of service members, each row with a nickname and a Picasso-loaded avatar
 * whose URL RongYunServer builds. originDataList holds every member given to setData, and
 * showDataList holds the members the current filterData call lets through. Every row method reads
 * only showDataList. setData resets the display to the full list, so any active filter must be
 * applied again after new data arrives.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;

public class ServiceMemberAdapter extends BaseAdapter {

    private Context context;
    /**
     * Both lists are filled by copying and never reassigned, so changes to the caller's list do
     * not reach the adapter.
     */
    private List<UserInfo> originDataList = new ArrayList<>();
    private List<UserInfo> showDataList = new ArrayList<>();

    private LayoutInflater mInflater;

    public ServiceMemberAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void setData(List<UserInfo> userInfoList) {
        if (userInfoList == null) {
            return;
        }

        originDataList.clear();
        originDataList.addAll(userInfoList);

        showDataList.clear();
        showDataList.addAll(originDataList);

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (null != showDataList) {
            return showDataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (null != showDataList) {
            if (showDataList.size() > position) {
                return showDataList.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.service_member_item, null);
            holder.icon_img = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.nickName = (TextView) convertView.findViewById(R.id.nick_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);

        UserInfo user = (UserInfo) getItem(position);

        String nick = user.getNickName();

        holder.nickName.setText(nick);

        // Placeholder and error use the same image, so a failed avatar looks the same as one still
        // loading.
        String imgUrl = RongYunServer.getInstance().getAvatarUrl(user.getAvatar());
        Picasso.with(context).load(imgUrl).placeholder(R.mipmap.pictures_no).error(R.mipmap.pictures_no).into(holder.icon_img);

        return convertView;
    }

    /**
     * Matching is a case-sensitive substring test on the nickname, and an empty key, as
     * StringUtils.isEmpty judges it, restores everyone. Example: with members Anna and Hannah, key
     * nn keeps both and key Ann keeps only Anna.
     */
    public void filterData(String filterKey) {
        // Cleared first so each call rebuilds from originDataList instead of narrowing the
        // previous result.
        showDataList.clear();

        if (StringUtils.isEmpty(filterKey)) {
            showDataList.addAll(originDataList);
        } else {
            for (UserInfo user : originDataList) {
                if (user.getNickName().contains(filterKey)) {
                    showDataList.add(user);
                }
            }
        }

        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView nickName;
        public ImageView icon_img;
    }
}
