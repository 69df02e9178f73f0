/*
 * Shows services as rows, each with a name and a checkbox, and tracks which service ids are
 * checked. setData stores the full service list and seeds selectedIds from the services already
 * selected. getView binds each row and keeps selectedIds in step with its checkbox, and callers
 * read the result through getSelectedIds.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.TechInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务数据适配器
 */

public class UpdataServerListAdapter extends BaseArrayAdapter {

	// 服务数据
	List<TechInfo.Service> allServices;
	// 记录选中的服务
	List<Integer> selectedIds = new ArrayList<Integer>();
	Context mContext = null;
	/**
	 * 构造函数
	 * @param context
	 */
	public UpdataServerListAdapter(Context context) {
		super(context);
		this.mContext = context;
	}
	/**
	 * 刷新数据，并记录选中的服务id
	 * allServices 服务数据
	 * slSSelectedServices 已选择的服务数据
	 */
	public void setData(List<TechInfo.Service> allServices,List<TechInfo.Service> slSSelectedServices) {   
		this.allServices = allServices;
		// Clearing first makes each setData call replace the selection instead of adding to it.
		// The ids are copied, so later changes to the passed list do not change the selection.
		selectedIds.clear();
		for (TechInfo.Service service : slSSelectedServices) {
			selectedIds.add(service.getId());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list rather than a copy, so it reflects every checkbox change made after
	 * setData.
	 */
	public List<Integer> getSelectedIds() {
		return selectedIds;
	}

	@Override
	public int getCount() {
		if(null != allServices) {
			return allServices.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return allServices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// 判断缓冲区是否存在视图，没有就生成新的
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.server_list_item, null);				
			viewHolder.serverName =(TextView) view.findViewById(R.id.server_name);
			viewHolder.select_chechbox =(CheckBox) view.findViewById(R.id.select_chechbox);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final TechInfo.Service currentService = allServices.get(i);
		// 设置相关数据
		view.setTag(viewHolder);
		// 设置服务名称
		viewHolder.serverName.setText(currentService.getName());
		// The listener is replaced before setChecked below, so the state set for this row only
		// updates this row's service id. A recycled view still carrying the previous row's
		// listener would otherwise add or remove that other service's id.
		viewHolder.select_chechbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedIds.contains(currentService.getId())) {
                        selectedIds.add(currentService.getId());
                    }
                }
                else {
                    if (selectedIds.contains(currentService.getId())) {
                        // Boxing to Integer makes remove call remove(Object) rather than
                        // remove(int index), so the id value is removed, not the element at that
                        // position.
                        Integer id = currentService.getId();
						selectedIds.remove(id);
                    }
                }
            }
        });
		
		viewHolder.select_chechbox.setChecked(selectedIds.contains(currentService.getId()));
		
		return view;
	}
	
	private static class ViewHolder {
        TextView serverName;
        CheckBox select_chechbox;

	}

}
