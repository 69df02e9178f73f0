/*
 * Wraps ArrayAdapter so every row is disabled: items display, but none can be clicked or selected.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ServerListAdapter extends ArrayAdapter{

	public ServerListAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public boolean areAllItemsEnabled(){
		return false;
	}
}
