package com.lanmerel.femv2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Network state and the identity of the connected Wi-Fi network.
 */
public class NetworkUtil {

    /** getConnectionStatus: no usable network. */
    public static final int NOT_CONNECTED = 0;
    /** getConnectionStatus: connected through Wi-Fi. */
    private static final int WIFI_CONNECTED = 1;
    /** getConnectionStatus: connected through mobile data or any other transport. */
    private static final int MOBILE_CONNECTED = 2;

    /** What WifiManager reports when the SSID is hidden from the app. */
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    /** What Android 6+ reports instead of the real MAC address. */
    private static final String FAKE_MAC = "02:00:00:00:00:00";

    public interface CallBack {
        /**
         * @param name SSID as reported by the system, still wrapped in double quotes
         */
        void result(String name);
    }

    /**
     * @return NOT_CONNECTED, 1 for Wi-Fi or 2 for mobile and other networks
     */
    public static int getConnectionStatus(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NOT_CONNECTED;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI_CONNECTED : MOBILE_CONNECTED;
    }

    /**
     * True when the system has an active network that is connected.
     */
    public static boolean isActiveNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the Wi-Fi radio is switched on, whether or not a network is joined.
     */
    public static boolean isWifiOpenEnable(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * @return SSID of the connected Wi-Fi without the surrounding quotes, or "" when there is none
     * or the system hides it (no location permission on Android 8.1+)
     */
    public static String getWifiName(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo == null) {
            return "";
        }
        return trimSsid(wifiInfo.getSSID());
    }

    /**
     * @return BSSID of the joined access point, or "" when unknown
     */
    public static String getWifiBSSID(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo == null || wifiInfo.getBSSID() == null) {
            return "";
        }
        return wifiInfo.getBSSID();
    }

    /**
     * @return MAC address of this device's Wi-Fi interface, or "" when unknown. Android 6+ hides
     * it from WifiInfo, so the wlan0 interface is read in that case.
     */
    @SuppressLint("HardwareIds")
    public static String getWifiMacAddr(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
        if (mac == null || mac.isEmpty() || FAKE_MAC.equals(mac)) {
            mac = getInterfaceMac("wlan0");
        }
        return mac == null ? "" : mac;
    }

    /**
     * Asks the system for the Wi-Fi network and reports its SSID once, on a system callback
     * thread. Used when getWifiName returns "" because the name is only handed out through a
     * network request on newer Android versions. Nothing is reported if no Wi-Fi is joined.
     */
    public static void getRequestWifi(Context context, final CallBack callBack) {
        final Context appContext = context.getApplicationContext();
        final ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || callBack == null) {
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        ConnectivityManager.NetworkCallback networkCallback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            networkCallback = new ConnectivityManager.NetworkCallback(
                    ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    Object transportInfo = capabilities.getTransportInfo();
                    if (transportInfo instanceof WifiInfo) {
                        report(cm, this, ((WifiInfo) transportInfo).getSSID(), callBack);
                    }
                }
            };
        } else {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    WifiInfo wifiInfo = getWifiInfo(appContext);
                    if (wifiInfo != null) {
                        report(cm, this, wifiInfo.getSSID(), callBack);
                    }
                }
            };
        }
        boolean wifiJoined = false;
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                wifiJoined = true;
            }
        }
        if (!wifiJoined) {
            return;
        }
        try {
            cm.requestNetwork(request, networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the request and reports the SSID once if it is usable.
     */
    private static synchronized void report(ConnectivityManager cm, ConnectivityManager.NetworkCallback networkCallback,
                                            String ssid, CallBack callBack) {
        try {
            cm.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            // already unregistered: the request has been handled
            return;
        }
        if (ssid == null || ssid.length() < 2 || UNKNOWN_SSID.equals(ssid)) {
            return;
        }
        callBack.result(ssid);
    }

    private static String trimSsid(String ssid) {
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static String getInterfaceMac(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!interfaceName.equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static WifiManager getWifiManager(Context context) {
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }
}
