package com.lanmerel.femv2.activity.tech;

import android.view.View;

import com.lanmerel.femv2.model.tech.BindDeviceInfo;

import java.util.List;

// Hides the bind button when the connected device is already in the list, then refreshes the list.
class BindListRefresher implements Runnable {
    final List<BindDeviceInfo> infos;
    final DeviceListActivity activity;

    BindListRefresher(DeviceListActivity activity, List<BindDeviceInfo> list) {
        this.activity = activity;
        this.infos = list;
    }

    @Override
    public void run() {
        for (BindDeviceInfo info : this.infos) {
            if (info.getDeviceId().equals(this.activity.deviceID)) {
                this.activity.bindWithUserTv.setVisibility(View.GONE);
                break;
            }
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
