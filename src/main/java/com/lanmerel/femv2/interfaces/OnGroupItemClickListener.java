/*
 * Callback that receives the group entity of a tapped group row.
 */
package com.lanmerel.femv2.interfaces;

import com.lanmerel.femv2.rongcloud.bean.GroupEntity;

public interface OnGroupItemClickListener {
	void onGroupClicked(GroupEntity data);
}
