/*
 * Feeds an expandable list of friends grouped by section key: one header per key, and one row per
 * user showing avatar, nickname and account. The two maps passed in are kept and mutated. listMap
 * holds the full data and filterListMap the users currently shown, while sectionKeyList fixes the
 * group order. setData rebuilds the keys, the total and both maps, and filterData refills only the
 * filtered map by nickname substring. Both then call showData, which invalidates the list and
 * re-expands every group of the view registered through setListView. In select-only mode, rows
 * hide the account line.
 */
package com.lanmerel.femv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendListAdapter extends BaseExpandableListAdapter {
    private ExpandableListView listView ;
    private LayoutInflater inflater;
    private Context context;
    private Map<String, List<UserInfo>> listMap;
    private Map<String, List<UserInfo>> filterListMap ;
    /**
     * A single holder field reused by getChildView; it refers to the holder of the most recently
     * bound child row.
     */
    ViewHolder viewHolder = null;
    private boolean isSelectOnly = false ;
    /**
     * Sum of user counts over all sections. setData sets it, and filterData returns it for an
     * empty filter.
     */
    private int totalCount = 0 ;
    /**
     * Groups are looked up by index into this list. Its order follows the key iteration order of
     * the map given to setData.
     */
    private List<String> sectionKeyList = new ArrayList<String>();

    public FriendListAdapter(Context context, Map<String ,List<UserInfo>> list, Map<String, List<UserInfo>> filterList){
        listMap =  list;
        filterListMap =  filterList;
        this.context = context;

        // The context must be an Activity; any other Context fails this cast.
        inflater = ((Activity) context).getLayoutInflater();
    }


    public ExpandableListView getListView() {
        return listView;
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }

    public void setData(Map<String ,List<UserInfo>> list){
        sectionKeyList.clear();
        totalCount = 0;
        // Null or empty input leaves no groups and a total of 0. Each section's list must be
        // non-null, since its size is added.
        if (list != null && list.size()>0){
            for(String key : list.keySet()) {
                sectionKeyList.add(key);
                totalCount += list.get(key).size();
            };
        }
        // Copies into the existing map objects instead of replacing them, so the maps the caller
        // passed in change too.
        listMap.clear();
        filterListMap.clear();
        if (list != null) {
            listMap.putAll(list);
            filterListMap.putAll(list);
        }
       showData();
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns how many users match. An empty or null filter restores every section and returns
     * totalCount without counting again.
     */
    public int filterData(String  filterTxt){
        int count =0;
        filterListMap.clear();
        if(TextUtils.isEmpty(filterTxt)){
            filterListMap.putAll(listMap);
            count = totalCount;
        }else {
            for(String key:listMap.keySet()) {
                List<UserInfo> list = listMap.get(key);
                List<UserInfo> temList = new ArrayList<>();
                for (UserInfo userInfo : list) {
                    String nickName = userInfo.getNickName();
                    // Case-sensitive substring test: the filter "an" matches "Dana" but not
                    // "ANNA". Every nickname must be non-null.
                    if(nickName.contains(filterTxt)){
                        temList.add(userInfo);
                        count ++;
                    }
                }
                // Sections with no match are stored as empty lists. Every key keeps an entry, and
                // its header stays with zero children.
                filterListMap.put(key,temList);
            }

        }
        showData();

        return count;
    }

    private void showData(){
        // Invalidates so the list rebuilds its views. Collapsing then expanding each group leaves
        // all groups open after every data change, but only if a list view was set.
        notifyDataSetInvalidated();
        if (listView != null){
            for (int i=0;i<getGroupCount();i++ ){
                listView.collapseGroup(i);
                listView.expandGroup(i);
            }
        }
    }

    public boolean isSelectOnly() {
        return isSelectOnly;
    }

    public void setSelectOnly(boolean selectOnly) {
        isSelectOnly = selectOnly;
    }

    @Override
    public int getGroupCount() {
        // The count comes from the key list rather than the filtered map, so filtering never
        // removes a group.
        return (filterListMap!=null && sectionKeyList!=null) ? sectionKeyList.size() : 0;
    }


    @Override
    public int getChildrenCount(int i) {
        if (filterListMap == null) {
            return 0;
        } else {
            // Relies on every key in sectionKeyList having a list in filterListMap, which setData
            // and filterData both maintain.
            return filterListMap.get(sectionKeyList.get(i)).size();
        }
    }

    @Override
    public Object getGroup(int i) {
        if (filterListMap == null) {
            return  null;
        } else {
            return sectionKeyList.get(i);
         }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (filterListMap == null) {
            return null;
        } else {
            // Out-of-range group or child positions return null instead of throwing.
            if (groupPosition >= sectionKeyList.size()) return null;
            List<UserInfo> chileList = filterListMap.get(sectionKeyList.get(groupPosition));
            if (chileList == null || childPosition >= chileList.size())
                return null;
            else
                return chileList.get(childPosition);
        }
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The group is packed as thousands, so group 2, child 5 gives 2005.
        return groupPosition*1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.group_item_title_new,null);
        }
        String sectionName = "";
        // Header binding failures are logged, and the recycled header keeps its previous text and
        // icon.
        try {
            sectionName = getGroup(groupPosition).toString();
            TextView tv = (TextView) view.findViewById(R.id.group_name);
            tv.setText(sectionName);

            ImageView indicatorView = (ImageView)view.findViewById(R.id.group_indicator);
            // Expanded groups show icon_collapse and collapsed groups show icon_expand.
            if (isExpanded) {
                indicatorView.setImageResource(R.mipmap.icon_collapse);
            } else{
                indicatorView.setImageResource(R.mipmap.icon_expand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.friendlist_item, null);
            viewHolder.icon_img = (ImageView) convertView.findViewById(R.id.icon_img);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name_tv);
            viewHolder.state_tv = (TextView) convertView.findViewById(R.id.state_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Select-only mode left-aligns the nickname, makes it fill the row height and removes the
        // account line. This method never restores those settings.
        if (isSelectOnly){
            viewHolder.nickName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams params = viewHolder.nickName.getLayoutParams();
            params.height= ViewGroup.LayoutParams.MATCH_PARENT;
            viewHolder.state_tv.setVisibility(View.GONE);
        }
        convertView.setTag(viewHolder);
        UserInfo mUser=(UserInfo) getChild(groupPosition, childPosition);
        String nickname=mUser.getNickName();
        String accid=mUser.getAccount();
        viewHolder.nickName.setText(nickname);
        if (!isSelectOnly)
            viewHolder.state_tv.setText(accid);
        // The avatar URL comes from RongYunServer for the user's avatar value. Picasso shows the
        // placeholder while loading and on failure, and loading into a reused image view replaces
        // that view's earlier request.
        Picasso.with(context)
                .load(RongYunServer.getInstance().getAvatarUrl(mUser.getAvatar()))
                .placeholder(R.mipmap.pictures_no)
                .error(R.mipmap.pictures_no)
                .into(viewHolder.icon_img);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    private static class ViewHolder {
        public ImageView icon_img;
        public TextView nickName;
        public TextView state_tv;
    }
}
