/*
 * Runnable that copies the activity's current mDevInfoLs into its adapter and redraws the list; it
 * touches views, so it must run on the UI thread.
 */
package com.lanmerel.femv2.activity;

/**
 * 刷新adapter
 */
class AdapterRefresher implements Runnable {
    final DeviceAuthInfo activity;
    AdapterRefresher(DeviceAuthInfo activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mAdapter.setDevAuthInfoLs(activity.mDevInfoLs);
        activity.mAdapter.notifyDataSetChanged();
    }
}
