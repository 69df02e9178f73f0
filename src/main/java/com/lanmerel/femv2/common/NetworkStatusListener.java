/*
 * Turns system connectivity broadcasts into callbacks on the registered INetStateInterface
 * listeners, and logs hotspot state broadcasts. Call regBroadcastReceiver to start getting
 * broadcasts; unregBroadcastReceiver stops them and empties the listener list. A Wi-Fi broadcast
 * refreshes a static cache of the last network name, MAC and BSSID, then passes fresh values from
 * NetworkUtil to each listener. A mobile broadcast only reports a connection; a mobile loss
 * notifies no one. All broadcast handling runs under a lock on the class, so every instance shares
 * the cache one update at a time.
 */
package com.lanmerel.femv2.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class NetworkStatusListener extends BroadcastReceiver {
    private static final String TAG = NetworkStatusListener.class.getSimpleName();
    // Hidden WifiManager action for hotspot state changes
    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * Listeners are called in the order they were added; duplicates are kept and called again, and
     * removeListener drops only the first match.
     */
    private List<INetStateInterface> listeners = new LinkedList<>();
    /**
     * The static name, MAC and BSSID fields start empty and are shared by every instance; only the
     * Wi-Fi connected path in onReceive writes them.
     */
    private static String mMac = "";
    private static String mBssId = "";
    private static String mName = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Locks on the class object, not on this, because the cache fields are static and so
        // shared across instances.
        synchronized (NetworkStatusListener.class) {
            // Any exception, from a listener as well, is printed and swallowed, so onReceive never
            // throws back to the system.
            try {
                System.out.println("热点观查:" + intent.getAction());
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (info != null) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            // Wi-Fi counts as up only when CONNECTED and available; any other
                            // state, such as connecting, goes to the else branch and fires
                            // netDisconnected.
                            if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable())
                            {
                                String name = NetworkUtil.getWifiName(context);
                                String mac = NetworkUtil.getWifiMacAddr(context);
                                String bssid = NetworkUtil.getWifiBSSID(context);
                                // The cache changes only when at least one of the three values
                                // differs from the stored one.
                                if (!mName.equals(name) || !mMac.equals(mac) || !mBssId.equals(bssid)) {
                                    if (StringUtils.isEmpty(mName) && StringUtils.isEmpty(mMac) && StringUtils.isEmpty(mBssId)) {
                                    }
                                    mName = name;
                                    mMac = mac;
                                    mBssId = bssid;
                                }
                                for (INetStateInterface insi : listeners) {
                                    // Each listener gets values fetched again from NetworkUtil,
                                    // not the cached fields, so that is three more lookups per
                                    // listener.
                                    insi.netConnected(NetworkUtil.getWifiName(context), NetworkUtil.getWifiMacAddr(context), NetworkUtil.getWifiBSSID(context));
                                }
                            } else {
                                for (INetStateInterface insi : listeners) {
                                    insi.netDisconnected();
                                }
                            }
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // Only a mobile connection is reported, through the no-argument
                            // netConnected; other mobile states notify nothing.
                            if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                                for (INetStateInterface insi : listeners) {
                                    insi.netConnected();
                                }
                            }
                        }
                    }
                } else if (WIFI_AP_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // If the broadcast has no state extra, state defaults to 0, which matches none
                    // of the four branches below.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    System.out.println("热点开关状态：state= " + String.valueOf(state));
                    // The hotspot branches only print a log line; no listener is told about
                    // hotspot changes.
                    if (state == 13) {
                        System.out.println("热点已开启");
                    } else if (state == 11) {
                        System.out.println("热点已关闭");
                    } else if (state == 10) {
                        System.out.println("热点正在关闭");
                    } else if (state == 12) {
                        System.out.println("热点正在开启");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Four actions are registered, but onReceive acts only on CONNECTIVITY_ACTION and the hotspot
     * action; the other two only reach the first log print.
     */
    public void regBroadcastReceiver(Context ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
        // On SDK S and above the call passes RECEIVER_EXPORTED, so broadcasts from outside the app
        // can also reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ctx.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(this, filter);
        }
    }

    /**
     * Clears the listeners after unregistering, so anyone who registers again must add its
     * listeners again. unregisterReceiver throws IllegalArgumentException if this receiver is not
     * registered.
     */
    public void unregBroadcastReceiver(Context ctx) {
        ctx.unregisterReceiver(this);
        removeAllListeners();
    }

    public void addListener(INetStateInterface insi) {
        listeners.add(insi);
    }

    public void removeListener(INetStateInterface insi) {
        listeners.remove(insi);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
