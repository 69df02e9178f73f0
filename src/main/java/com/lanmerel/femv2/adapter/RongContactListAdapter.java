/*
 * Shows a contact list whose rows change by contact type. Type 1 rows show a count and hide the
 * account and section header; other rows show the account and, when asked, a header with the first
 * character. getView inflates or reuses a row and bindItemView caches its views in a Holder.
 * bindItemData reads that Holder back from the view's tag to fill in the avatar, the name and the
 * type-specific parts. Avatars are either two bundled images or loaded by Picasso from a URL built
 * by RongYunServer. resetData swaps the list and refreshes.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.ContactInfo;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.List;

public class RongContactListAdapter extends BaseAdapter {
    private List<ContactInfo> infoList;
    private LayoutInflater   inflater;
    private Context          context;

    /**
     * The list is kept as given, not copied; null is allowed and gives an empty list.
     */
    public RongContactListAdapter(Context context, List<ContactInfo> infoList) {
        this.context       = context;
        this.infoList      = infoList;
        this.inflater      = LayoutInflater.from(context);
    }

    public void resetData(List<ContactInfo> infoList) {
        this.infoList = infoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (infoList == null) ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Null-safe like getCount, but getView indexes infoList directly.
        return (infoList == null) ? null : infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final class Holder {
        ImageView avatarIconView;
        TextView  nameView;
        TextView  accountView;
        ImageView detailIconView;
        TextView  countView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_rong_contact_list, null);
            this.bindItemView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Passes the row view rather than the holder because bindItemData also needs the catalog
        // header, which the holder does not cache.
        this.bindItemData(convertView, this.infoList.get(position));
        return convertView;
    }

    /**
     * Expects the view's tag to already hold a Holder, so it must run after getView has set the
     * tag.
     */
    private void bindItemData(View view, ContactInfo info) {
        Holder holder = (Holder) view.getTag();

        //设置图片
        try {
            // The avatar uri is compared with the decimal string of a resource id; a match shows
            // that bundled drawable directly, with no network load.
            if (String.valueOf(R.mipmap.sfaq).equals(info.getAvatarUri())){
                holder.avatarIconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.sfaq));
            }else if(String.valueOf(R.mipmap.tfaq).equals(info.getAvatarUri())) {
                holder.avatarIconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.tfaq));
            }else{
                // For types other than 0 the error image is the avatar uri parsed as a resource
                // id. A non-numeric uri throws before into, and is then loaded with the default
                // error image.
                Picasso.with(context).
                        load(RongYunServer.getInstance().getAvatarUrl(info.getAvatarUri())).
                        placeholder(R.mipmap.pictures_no).
                        error(info.getType() != 0 ? Integer.parseInt(info.getAvatarUri()) : R.mipmap.pictures_no).
                        into(holder.avatarIconView);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            Picasso.with(context).
                    load(RongYunServer.getInstance().getAvatarUrl(info.getAvatarUri())).
                    placeholder(R.mipmap.pictures_no).
                    error(R.mipmap.pictures_no).
                    into(holder.avatarIconView);
        }


        holder.nameView.setText(info.getName());
        // The count section is shown or hidden through the detail icon's parent, and only when
        // that parent is a View.
        ViewParent detailIconLayoutParent =  holder.detailIconView.getParent();
        // Each branch sets the visibility of the account, the header and the count section,
        // because a recycled row may come from the other type.
        if (1 == info.getType()) { //常用
            //隐藏电话
            holder.accountView.setVisibility(View.GONE);
            //隐藏头部栏目标题
            view.findViewById(R.id.catalog).setVisibility(View.GONE);
            //显示数量栏
            if (detailIconLayoutParent instanceof View)
               ((View) detailIconLayoutParent).setVisibility(View.VISIBLE);

            // The count text is written only for type 1 rows; other rows hide it rather than clear
            // it.
            holder.countView.setText(String.valueOf(info.getCount()));
        } else { //全员
            //显示头部栏目标题
            view.findViewById(R.id.catalog).setVisibility(info.isShowTitle() ? View.VISIBLE : View.GONE);
            // For example, a contact with isShowTitle true and first char 'W' gets a visible
            // header reading "W".
            if (info.isShowTitle()) ((TextView) view.findViewById(R.id.catalog)).setText(String.valueOf(info.getFirstChar()));
            //显示电话号
            holder.accountView.setVisibility(View.VISIBLE);

            holder.accountView.setText(info.getAccount());
            //隐藏数量信息
            if (detailIconLayoutParent instanceof View)
               ((View) detailIconLayoutParent).setVisibility(View.GONE);
        }
    }

    private void bindItemView(Holder holder, View view) {
        // Looked up once per inflated row; catalog is not cached here and is found again on every
        // bind.
        holder.avatarIconView = (ImageView) view.findViewById(R.id.avatarImgView);
        holder.nameView       = (TextView)  view.findViewById(R.id.nickNameView);
        holder.accountView    = (TextView)  view.findViewById(R.id.accountView);
        holder.detailIconView = (ImageView) view.findViewById(R.id.iconDetailImgView);
        holder.countView      = (TextView)  view.findViewById(R.id.countView);
    }
}
