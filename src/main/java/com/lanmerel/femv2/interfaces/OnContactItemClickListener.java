/*
 * Callback that receives the friendship record of a tapped contact row.
 */
package com.lanmerel.femv2.interfaces;

import com.lanmerel.femv2.rongcloud.bean.FriendShipInfo;

public interface OnContactItemClickListener {
	void onItemContactClick(FriendShipInfo data);
}
