/*
 * Splits groups into two fixed sections for an expandable list: groups whose add state is above
 * zero go under the first header, and all others go under the second. setData refills both child
 * lists in place. Headers show each section's size, and children show the group's name, member
 * count and avatar. Ids are derived from positions and packed into 64-bit combined ids so that
 * group ids and child ids never overlap. The data-set observer methods keep no observer, so
 * setData sends no change notice from this adapter.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.GroupInfo;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;

public class GroupAllListAdapter implements ExpandableListAdapter {
    /**
     * Always holds exactly two lists, created in the constructor: index 0 holds added groups and
     * index 1 holds the rest.
     */
    private List<List<GroupInfo>> groupList=new ArrayList<>(2);
    private Context context;
    ViewHolder viewHolder=null;

	public GroupAllListAdapter(Context context) {
		this.context=context;
        groupList.add(new ArrayList<>());
        groupList.add(new ArrayList<>());
	}
    public void setData(List<GroupInfo> groups){
        groupList.get(0).clear();
        groupList.get(1).clear();

        // A null list or a failing getter is caught and printed, which leaves both sections empty
        // or only partly filled.
        try {
            for (GroupInfo info : groups) {
                // For example, add state 1 goes to section 0, while add state 0 or -1 goes to
                // section 1.
                groupList.get(info.getAddState() > 0?0:1).add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getGroupCount() {
        if(groupList!=null) {
            return groupList.size();
        }
        return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return  groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, so group 1, child 5 gives 1005; ids stay unique only
		// while a section holds fewer than 1000 children.
		return 1000*groupPosition + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.group_item_title, null);
        }
        TextView itemTitleTextView = (TextView) view.findViewById(R.id.itemTitleTextView);
        // The header string takes the section's size as its format argument.
        itemTitleTextView.setText(context.getString(groupPosition==0?R.string.allreadyAddGroup:R.string.otherGroup,groupList.get(groupPosition).size()));
        return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.friendlist_item, null);
            ViewHolder holder = new ViewHolder();
            holder.groupName = (TextView) view.findViewById(R.id.nick_name_tv);
            holder.groupState = (TextView) view.findViewById(R.id.state_tv);
            holder.icon_img = (ImageView) view.findViewById(R.id.icon_img);
            holder.iconDetail = (ImageView) view.findViewById(R.id.iconDetail);
            holder.count=(TextView) view.findViewById(R.id.count_tv);
            holder.count.setVisibility(View.VISIBLE);
            holder.iconDetail.setVisibility(View.VISIBLE);
            view.setTag(holder);
        }
        // Read after the null branch, so new and recycled views are bound the same way.
        ViewHolder holder = (ViewHolder) view.getTag();
        GroupInfo info=groupList.get(groupPosition).get(childPosition);
        holder.groupName.setText(info.getGroupName());
        // The status text is always cleared for group rows.
        holder.groupState.setText("");
        holder.count.setText(String.format("%s",info.getMemberCount()));
        Picasso.with(context)
                .load(RongYunServer.getInstance().getAvatarUrl(info.getAvatar()))
                .placeholder(R.mipmap.pictures_no).error(R.mipmap.pictures_no)
                .into(holder.icon_img);
       return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Only groups in the first section, those already added, can be tapped.
		return (groupPosition == 0); //可点击
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Sets the top bit to mark a child, puts the low 31 bits of the group id in bits 32 to 62,
		// and puts the low 32 bits of the child id below them. For example, group 1 with child
		// 1005 gives 0x80000001000003ED.
		return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | (childId & 0xFFFFFFFFL);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		// Uses the same layout with the top bit clear and the low bits zero, so a group id can
		// never equal a child id.
		return (groupId & 0x7FFFFFFFL) << 32;
	}
	
	private static class ViewHolder {
        public TextView groupName;
        public TextView groupState,count;
		public ImageView iconDetail;
        public ImageView icon_img;
    }

}
