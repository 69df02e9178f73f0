/*
 * Lists Areaserver entries as text rows and marks the selected server by appending a localized
 * current suffix to its name. The adapter keeps its own ArrayList and copies incoming entries into
 * it, so later changes to the caller's list do not show until setData is called again.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.xml.mode.Areaserver;

import java.util.ArrayList;
import java.util.List;

public class ServerAdapter extends BaseAdapter {
    /**
     * Private and assigned only here, so it is never null and getCount's size call cannot fail.
     */
    private List<Areaserver> datas = new ArrayList<Areaserver>();
    private Context mContext;

    /**
     * A null list leaves the adapter empty.
     */
    public ServerAdapter(Context context, List<Areaserver> datas) {
        this.mContext = context;
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
    }

    /**
     * Observers are not notified here, so the caller must call notifyDataSetChanged afterward; a
     * null argument throws from addAll.
     */
    public void setData(List<Areaserver> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
    }

    /**
     * Returns the internal list itself, so the caller's edits change what the adapter shows.
     */
    public List<Areaserver> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public Areaserver getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout params on item_textview's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_textview, null);
            Holder holder = new Holder();
            holder.mServerName = (TextView) convertView.findViewById(R.id.server_name);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();

        Areaserver areaserver = getItem(position);
        // Example: a selected server named Alpha, with R.string.current resolving to Current,
        // shows as Alpha-Current.
        if (areaserver.isSelected()) {
            String serverName = areaserver.getname() + "-" + mContext.getString(R.string.current);
            holder.mServerName.setText(serverName);
        } else {
            holder.mServerName.setText(areaserver.getname());
        }

        return convertView;
    }

    public static class Holder {
        public TextView mServerName;
    }
}
