/*
 * Lists group members with an avatar, a nickname and a selection checkbox, and supports
 * alphabetical fast scroll through SectionIndexer. Selected members are kept in
 * selectedFriendList, apart from the row views, so selections survive row recycling. getView
 * restores each checkbox from that list and updates the list on click. Sections are character
 * codes taken from the first letter of each member's capWords value.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseArrayAdapter implements SectionIndexer {
    /**
     * Members are kept in click order, and membership checks use UserInfo equality.
     */
    private List<UserInfo> selectedFriendList=new ArrayList<>();
    ViewHolder viewHolder = null;
    private Context context;

    public GroupMemberAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public List<UserInfo> getSelectedFriends() {
        return selectedFriendList;
    }

    public void setData(List<UserInfo> memberList) {
        mObjects.clear();
        mObjects.addAll(memberList);

    }

    public List<Object> getData() {
        return mObjects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.group_member_item,
                    null);
            viewHolder.icon_img = (ImageView) convertView.findViewById(R.id.icon_img);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name_tv);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.select_chechbox = (CheckBox) convertView.findViewById(R.id.select_chechbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(viewHolder);

        final UserInfo friendInfo = (UserInfo) getItem(position);

        String nickName = friendInfo.getNickName();
        viewHolder.nickName.setText(nickName);

        String url = RongYunServer.getInstance().getAvatarUrl(friendInfo.getAvatar());
        Picasso.with(context).load(url).placeholder(R.mipmap.pictures_no)
                .error(R.mipmap.pictures_no).into(viewHolder.icon_img);

        // Restores the checkbox from the shared list, because a recycled view may still show
        // another member's state.
        viewHolder.select_chechbox.setChecked(selectedFriendList.contains(friendInfo));
        // The listener is set on every bind, so it captures the member now shown in this row, not
        // the one the view was first made for.
        viewHolder.select_chechbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time of the click the checkbox has already toggled, so isChecked gives
                // the new state.
                if(((CheckBox)v).isChecked()) {
                    selectedFriendList.add(friendInfo);
                } else {
                    selectedFriendList.remove(friendInfo);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the start and returns the first member whose capWords, upper-cased, starts
        // with the section character. For example, section 66 ('B') matches "bob". Returns -1 if
        // none match.
        for (int i = 0; i < getCount(); i++) {
            UserInfo userInfo = (UserInfo) mObjects.get(i);

            String capWords = userInfo.getCapWords();
            char firstChar = capWords.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        UserInfo userInfo = (UserInfo) mObjects.get(position);
        // Returns the character code of the first character as stored, without upper-casing, so
        // "Anna" gives 65.
        return userInfo.getCapWords().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section labels are provided.
        return null;
    }

    private static class ViewHolder {
        public ImageView icon_img;
        public CheckBox select_chechbox;
        public TextView nickName, tvLetter;
    }
}
