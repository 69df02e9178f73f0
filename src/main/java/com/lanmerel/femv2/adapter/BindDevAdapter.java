/*
 * Feeds a list view with bound-device rows built from BindDeviceInfo objects held in the inherited
 * mObjects list. setData replaces the contents but does not call notifyDataSetChanged, so the
 * caller must refresh the list after it. Each row shows either a device id and name or a user
 * name, depending on the item's type.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.BindDeviceInfo;

import java.util.List;

public class BindDevAdapter extends BaseArrayAdapter {
    Context mContext;
    final String ISMAINBIND = "1";// "1"为默认绑定的设备

    public BindDevAdapter(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    /**
     * A null argument returns early and leaves the current rows in place instead of clearing them.
     */
    public void setData(List<BindDeviceInfo> data) {
        if (data == null) {
            return;
        }

        mObjects.clear();
        mObjects.addAll(data);
    }

    /**
     * Returns the adapter's own backing list, so changes a caller makes to it change the rows
     * shown.
     */
    public List<Object> getData() {
        return mObjects;
    }

    @Override
    public int getCount() {
        if (mObjects == null) {
            return 0;
        }
        return mObjects.size();
    }

    @Override
    public BindDeviceInfo getItem(int position) {
        return (BindDeviceInfo) mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated rows store their holder in the view tag, so recycled rows skip the findViewById
        // lookups.
        ViewHolder mHolder = null;
        View view = convertView;
        if (view == null) {
            mHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_bind_dev, null);
            mHolder.deviceIdtV = (TextView) view.findViewById(R.id.deviceIdTv);
            mHolder.tagTv = (TextView) view.findViewById(R.id.tagTv);
            mHolder.deviceNameTv = (TextView) view.findViewById(R.id.deviceNameTv);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        BindDeviceInfo bindDeviceInfo = getItem(position);
        String devId = bindDeviceInfo.getDeviceId();
        String isMainBind = bindDeviceInfo.getPrimary();
        String userName = bindDeviceInfo.getUserName();
        String deviceName = bindDeviceInfo.getDeviceName();
        int type = bindDeviceInfo.getType();
        // The tag is shown when getPrimary() is "1". Both type branches below then hide it again,
        // so it only stays visible for types other than 1 and 2.
        if (isMainBind.equals(ISMAINBIND)) {
            mHolder.tagTv.setVisibility(View.VISIBLE);
        } else {
            mHolder.tagTv.setVisibility(View.GONE);

        }
        // Type 1 shows the device id and its name. Type 2 shows the user name in the id field and
        // hides the name line.
        if (type == 1) {

            mHolder.deviceIdtV.setText(devId);
            mHolder.deviceNameTv.setText(deviceName);
            mHolder.deviceNameTv.setVisibility(View.VISIBLE);
            mHolder.tagTv.setVisibility(View.GONE);
        } else if (type == 2) {
            mHolder.deviceNameTv.setVisibility(View.GONE);
            mHolder.deviceIdtV.setText(userName);
            mHolder.tagTv.setVisibility(View.GONE);
        }

        return view;
    }

    private static class ViewHolder {
        public TextView deviceIdtV;
        public TextView tagTv;
        public TextView deviceNameTv;
    }

}
