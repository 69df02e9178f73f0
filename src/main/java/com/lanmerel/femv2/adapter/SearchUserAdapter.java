/*
 * Feeds a list widget with user search results, each row showing a BasicInfo nickname and an
 * avatar that Picasso loads from a URL built by RongYunServer from the avatar field. The list can
 * be given at construction or swapped later with setUserList, which tells the widget to redraw.
 * While the list is null the adapter reports zero rows.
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
import com.lanmerel.femv2.model.tech.BasicInfo;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    private Context context;
    private List<BasicInfo> userList;

    /**
     * Starts with no list, so getCount reports 0 until setUserList supplies one.
     */
    public SearchUserAdapter(Context context) {
        this(null, context);
    }

    public SearchUserAdapter(List<BasicInfo> userList, Context context) {
        this.userList = userList;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference rather than copying it, then notifies observers so the
     * widget calls getCount and getView again; passing null empties the display.
     */
    public void setUserList(List<BasicInfo> userList) {
        this.userList = userList;
        notifyDataSetChanged();
    }

    public List<BasicInfo> getUserList() {
        return userList;
    }

    @Override
    public int getCount() {
        if (userList != null)
            return userList.size();
        return 0;
    }

    /**
     * Returns null instead of throwing when no list is set; with a list set, an out-of-range index
     * still throws from List.get.
     */
    @Override
    public Object getItem(int i) {
        if (userList != null)
            return userList.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        HolderView holderView;
        // A recycled row already carries its HolderView in its tag, so inflation and findViewById
        // run only for new rows.
        if (contentView == null) {
            holderView = new HolderView();
            // Inflating against parent with attachToRoot false applies the item layout's params
            // without adding the row to the parent twice.
            contentView = inflater.inflate(R.layout.item_search_user, parent, false);
            holderView.nickNameView = (TextView) contentView.findViewById(R.id.nickNameView);
            holderView.avatarView = (ImageView) contentView.findViewById(R.id.avatarImgView);

            contentView.setTag(holderView);
        } else {
            holderView = (HolderView) contentView.getTag();
        }

        BasicInfo basicInfo = userList.get(position);
        holderView.nickNameView.setText(basicInfo.getNickName());
        String url = RongYunServer.getInstance().getAvatarUrl(basicInfo.getAvatar());
        // The same image serves as placeholder during loading and as the fallback on failure;
        // targeting the holder's ImageView lets Picasso cancel an earlier load when the row is
        // reused.
        Picasso.with(context).load(url).placeholder(R.mipmap.pictures_no).error(R.mipmap.pictures_no).into(holderView.avatarView);

        return contentView;
    }

    class HolderView {
        TextView nickNameView;
        ImageView avatarView;
    }
}
