/*
 * Starts, stops and queries the device's Wi-Fi hotspot, mostly by calling WifiManager methods
 * through reflection because they are not public. CreatHotspot turns station Wi-Fi off and starts
 * a WPA-PSK access point with a fixed SSID and a password that getApPassword creates once and
 * stores through SharedDataManager. closeWifiHotspot reads back the current AP configuration,
 * stops the AP with it, and turns station Wi-Fi on again. The other methods read AP state, SSID or
 * key, some depending on SDK level, and report failure as false, null, "" or "Unknown". The stored
 * password is the only state kept between calls.
 */
package com.lanmerel.femv2.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.utils.SharedDataManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;

/**
 * All members are static; apart from the stored password, nothing carries over from one call to
 * the next.
 */
public class HostPot {
    private static final String TAG = HostPot.class.getSimpleName();
    /**
     * The network name never changes; only the password differs from one installation to another.
     */
    private final static String APName = "66666666"; // 账号
    /**
     * This is the preference key under which the generated password is stored, not the password
     * itself.
     */
    private final static String APPasswordKey = "hotspot_password"; // 密码: this phone's own, kept in the settings
    // wifi热点开启
    public static boolean CreatHotspot(WifiManager wifiManager) {
        // Station Wi-Fi is turned off before the AP starts; closeWifiHotspot turns it back on
        // whatever its state was before this call.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = APName;
        // After the first call, this returns the same stored value every time, so clients that
        // joined before can join again.
        config.preSharedKey =  getApPassword();
        config.hiddenSSID = false;
        // OPEN auth together with WPA_PSK key management and TKIP ciphers makes a WPA-PSK network
        // that uses preSharedKey as its passphrase.
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.status = WifiConfiguration.Status.ENABLED;
        Method method = null;
        try {
            // Any failure here, including a missing method, is logged and returned as false; the
            // earlier setWifiEnabled(false) is not reversed.
            method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // If invoke returns a null Boolean, unboxing it throws, and the catch below turns that
            // into false.
            return (Boolean) method.invoke(wifiManager, config, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 热点密码: made at random on first use and kept, so a device that joined once can join again
    private static String getApPassword() {
        // The store is fetched from the application context, so the value is kept for the whole
        // app rather than per screen.
        SharedDataManager.SharedData data = SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext());
        String password = data.get(APPasswordKey, null);
        if (password == null) {
            // nextLong gives 64 random bits, and %016x prints them as exactly 16 zero-padded hex
            // digits (31 becomes 000000000000001f, a negative long prints as its unsigned form).
            // That length falls within WPA's 8 to 63 character passphrase range.
            password = String.format("%016x", new SecureRandom().nextLong());
            // The password is stored before it is returned, so later hotspots reuse the same key.
            data.put(APPasswordKey, password);
        }
        return password;
    }

    /**
     * Unlike the getters, this method throws reflection failures to the caller instead of
     * swallowing them.
     */
    public static void closeWifiHotspot(WifiManager wm) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        Method method = wm.getClass().getMethod("getWifiApConfiguration");
        // 关闭热点只能通过反射调用，这些方法不属于WifiManager公开的方法
        method.setAccessible(true);
        WifiConfiguration config = (WifiConfiguration) method.invoke(wm);
        // 得到之前设置好的热点信息，在底下进行关闭
        Method method2 = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
                boolean.class);
        // 传入已存在的热点信息，关闭热点
        method2.invoke(wm, config, false);
        // This runs only if stopping the AP did not throw, and it pairs with the
        // setWifiEnabled(false) call in CreatHotspot.
        wm.setWifiEnabled(true);
    }

    // wifi热点开启状态
    public static boolean isWifiApOpen(Context context) {
        // getDeclaredMethod and getDeclaredField look only at the manager's exact runtime class.
        // Any of the four reflection exceptions caught below, or a state that does not match,
        // gives false.
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            // 获取wifi热点状态
            int state = (int) method.invoke(manager);
            Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            // 热点开启状态值
            int value = (int) field.get(manager);
            if (state == value)
                return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 获取热点名称
    public static String getWifiApSSID(Context context) {
        // The check is strictly greater than O. Above O, this returns the active network's extra
        // info and does not read the AP configuration, giving null when nothing is connected. At O
        // and below, it uses the reflective path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            // NetworkInfo object
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean connected = ni != null && ni.isConnected();
            if (connected) {
                // SSID
                return ni.getExtraInfo();
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context
                    .WIFI_SERVICE);
            // If the lookup fails, method stays null. The invoke below then throws
            // NullPointerException, and the last catch turns that into a null return; a null
            // configuration ends the same way.
            Method method = null;
            try {
                method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            } catch (Exception e) {
                e.printStackTrace();
            }
            WifiConfiguration config = null;
            try {
                config = (WifiConfiguration) method.invoke(wifiManager);
                return config.SSID;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 获取热点名称
    public static String getWiFiApSSID(Context context) {
        // The check is strictly less than O. From O on, this returns "" without any lookup, and
        // below O every failure or null configuration also gives "", never null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String ssid = "";
            try {
                WifiManager wifimanager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                Method method = wifimanager.getClass().getDeclaredMethod("getWifiApConfiguration");
                WifiConfiguration config = (WifiConfiguration) method.invoke(wifimanager);
                ssid = config == null ? "" : config.SSID;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return ssid;
        }
        return "";
    }

    // 获取热点密码
    public static String getWifiApSharedKey(Context context) {
        // The same fallback as getWifiApSSID applies: a failed lookup or invoke ends as a null key
        // instead of an exception.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
        try {
            method = wifiManager.getClass().getMethod("getWifiApConfiguration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        WifiConfiguration config = null;
        try {
            config = (WifiConfiguration) method.invoke(wifiManager);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config == null ? null : config.preSharedKey;
    }

    /**
     * Unlike the getters above, this throws reflection errors to the caller. setAccessible lets a
     * non-public declared method be invoked, and the returned configuration may be null.
     */
    public static WifiConfiguration getWifiConfiguration(Context context) throws
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
        method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
        method.setAccessible(true);
        WifiConfiguration config = null;
        config = (WifiConfiguration) method.invoke(wifiManager);
        return config;
    }

    /**
     * 获取AP的ssid或者密码
     *
     * @param flag 0：获取SSID，其他：获取密码
     * @return SSID或密码，未取到时为"Unknown"
     */
    public static String getApSSIDAndPwd(Context context, final int flag) {
        // If getWifiConfiguration throws, this returns null. A null configuration or an unread
        // field gives "Unknown" instead.
        String ap_SSID = null;
        String ap_pwd = null;
        WifiConfiguration config = null;
        try {
            config = getWifiConfiguration(context);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        //获取配置信息
        if (config != null) {
            // Fields are found by name rather than read directly. A field holding null throws on
            // toString; that error is logged and the value stays "Unknown".
            Field[] fields = config.getClass().getDeclaredFields();
            if (fields != null) {
                //遍历WifiConfiguration的属性
                for (Field field : fields) {
                    try {
                        if (field.getName().equals("SSID")) {
                            ap_SSID = field.get(config).toString();
                            Log.e(TAG, "AP SSI = " + ap_SSID);
                        } else if (field.getName().equals("preSharedKey")) {
                            ap_pwd = field.get(config).toString();
                            Log.e(TAG, "AP pwd = ***");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "getApSSIDAndPwd()-->error:" + e);
                    }
                }
            }
        }
        if (ap_SSID == null)
            ap_SSID = "Unknown";
        if (ap_pwd == null)
            ap_pwd = "Unknown";
        // A flag of 0 selects the SSID; any other value, negative ones included, selects the
        // password.
        if (flag == 0) {
            return ap_SSID;
        }
        return ap_pwd;
    }

    /**判断Wifi是否已开启
     * */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        // If the system returns no manager, Wi-Fi is reported as off.
        if (wm != null) {
            return wm.isWifiEnabled();
        }
        return false;
    }

    public static boolean isHarmonyOS() {
        try {
            // Any failure, such as a missing class, a missing method or a null brand, gives false.
            // The comparison ignores case because the brand is lowercased first.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            String osBrand = (String) buildExClass.getMethod("getOsBrand").invoke(null);
            return "harmony".equals(osBrand.toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * 主要是通过反射来获得的wifi-ap状态
     *
     * @param context
     * @return true：wifi-ap开启    false：wifi-ap未开启
     * @throws Exception
     */
    public static boolean androidIsHotspotEnabled(Context context) throws Exception {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getMethod on WifiManager.class requires a public method. Every exception, including a
        // null result failing to unbox, is passed on to the caller.
        Method method = WifiManager.class.getMethod("getWifiApState");
        int tmp = ((Integer) method.invoke(wifimanager)).intValue();
        // 13 为热点开启状态
        return tmp == 13;
    }

    /**
     * WiFI AP开启状态判断
     *
     * @param context 上下文
     * @return true, 开启状态; false, 关闭状态
     */
    public static boolean checkByStandardAndroidAPI(Context context) {
        try {
            // Below O, this never queries and returns false. From O on, it invokes isWifiApEnabled
            // reflectively, and any exception counts as off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                Method method = wifimanager.getClass().getMethod("isWifiApEnabled");
                return (boolean) method.invoke(wifimanager);
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }
}
