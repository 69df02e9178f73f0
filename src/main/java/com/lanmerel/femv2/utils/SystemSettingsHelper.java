/*
 * Sends the user to system screens where this app can be exempted from battery optimization or
 * allowed to start in the background. The vendor path picks one branch from the Build brand and
 * manufacturer, tries that vendor's known settings activities in order, and falls back to the app
 * details page with a hint toast when none opens. Vendor launches go through tryStartActivity or
 * the same resolve-then-start pair, so a missing vendor screen yields false instead of an
 * exception.
 */
package com.lanmerel.femv2.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 系统设置帮助类
 * 用于引导用户设置电池优化白名单和自启动权限
 */
public class SystemSettingsHelper {

    /**
     * 检查是否已忽略电池优化
     *
     * @param context 上下文
     * @return true-已忽略，false-未忽略
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The PowerManager method used here was added in API 23.
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * 请求忽略电池优化（弹出系统对话框）
     *
     * @param activity    Activity上下文
     * @param requestCode 请求码
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity, int requestCode) {
        // The request is launched only while the app is not yet exempt; otherwise a short toast
        // reports that it already is.
        if (!isIgnoringBatteryOptimizations(activity)) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names this app so the system dialog asks about it; the outcome
            // comes back to the activity's onActivityResult with requestCode.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(activity, "已忽略电池优化", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开电池优化设置页面
     * 让用户在系统设置中手动管理
     *
     * @param context 上下文
     */
    public static void openBatteryOptimizationSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            // NEW_TASK is needed because context may not be an Activity, and starting an activity
            // from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity handles this action, the exception sends the user to the app details
            // page instead.
            context.startActivity(intent);
        } catch (Exception e) {
            // 如果设备不支持，打开应用详情页面
            openAppDetailsSettings(context);
        }
    }

    /**
     * 打开应用详情设置页面
     * 用于手动设置自启动等权限
     *
     * @param context 上下文
     */
    public static void openAppDetailsSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法打开系统设置，请手动设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 尝试打开自启动管理页面（针对国内手机厂商）
     * 注意：不同厂商的实现方式不同，可能需要适配
     *
     * @param context 上下文
     */
    public static void openAutoStartManagement(Context context) {
        // A null manufacturer skips vendor detection entirely; a null brand becomes an empty
        // string, so only the manufacturer can match.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            openAppDetailsSettings(context);
            return;
        }

        String brand = Build.BRAND != null ? Build.BRAND.toLowerCase() : "";
        // Matching is by lowercase substring, and only the first matching branch is tried, e.g.
        // brand "redmi" with manufacturer "Xiaomi" takes the Xiaomi branch through the
        // manufacturer. If the chosen helper returns false, control falls past the chain to the
        // generic fallback.
        String manufacturerLower = manufacturer.toLowerCase();

        // 小米
        if (brand.contains("xiaomi") || manufacturerLower.contains("xiaomi")) {
            if (openXiaomiSetting(context)) {
                return;
            }
        }
        // 华为
        else if (brand.contains("huawei") || brand.contains("honor") || manufacturerLower.contains("huawei")) {
            if (openHuaweiSetting(context)) {
                return;
            }
        }
        // OPPO
        else if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus") || manufacturerLower.contains("oppo")) {
            if (openOppoSetting(context)) {
                return;
            }
        }
        // vivo
        else if (brand.contains("vivo") || brand.contains("iqoo") || manufacturerLower.contains("vivo")) {
            if (openVivoSetting(context)) {
                return;
            }
        }
        // 魅族
        else if (brand.contains("meizu") || manufacturerLower.contains("meizu")) {
            if (openMeizuSetting(context)) {
                return;
            }
        }
        // 三星
        else if (brand.contains("samsung") || manufacturerLower.contains("samsung")) {
            if (openSamsungSetting(context)) {
                return;
            }
        }

        // 其他厂商或无法识别，打开应用详情页面
        openAppDetailsSettings(context);
        // Reached when no branch matched or the vendor helper could not open any screen; the long
        // toast tells the user what to switch on.
        Toast.makeText(context, "请手动开启「自启动」或「允许后台活动」", Toast.LENGTH_LONG).show();
    }

    private static boolean openXiaomiSetting(Context context) {
        // The || chain stops at the first activity that resolves and starts; only the first
        // attempt carries this app's package name and label as extras.
        return tryStartActivity(
                context,
                "com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity",
                createPackageExtra(context)
        )
                || tryStartActivity(
                context,
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity",
                null
        )
                || tryStartActivity(
                context,
                "com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity",
                null
        );
    }

    private static boolean openHuaweiSetting(Context context) {
        // Three system manager screens are tried in order, stopping at the first that opens.
        return tryStartActivity(
                context,
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                null
        )
                || tryStartActivity(
                context,
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.bootstart.BootStartActivity",
                null
        )
                || tryStartActivity(
                context,
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity",
                null
        );
    }

    private static boolean openOppoSetting(Context context) {
        // A null activity name makes tryStartActivity target the package alone, leaving the
        // package manager to pick which of its activities resolves; only the last attempt names a
        // component explicitly.
        return tryStartActivity(context, "com.coloros.phonemanager", null, null)
                || tryStartActivity(context, "com.oppo.safe", null, null)
                || tryStartActivity(context, "com.coloros.oppoguardelf", null, null)
                || tryStartActivity(context, "com.coloros.safecenter", null, null)
                || tryStartActivity(
                context,
                "com.oppo.safe",
                "com.oppo.safe.permission.startup.StartupAppListActivity",
                null
        );
    }

    private static boolean openVivoSetting(Context context) {
        // The same package is tried first by package alone, then by an explicit component.
        return tryStartActivity(context, "com.iqoo.secure", null, null)
                || tryStartActivity(
                context,
                "com.iqoo.secure",
                "com.iqoo.secure.safeguard.PurviewTabActivity",
                null
        );
    }

    private static boolean openMeizuSetting(Context context) {
        return tryStartActivity(context, "com.meizu.safe", null, null)
                || tryStartActivity(
                context,
                "com.meizu.safe",
                "com.meizu.safe.permission.SelfStartManagementActivity",
                null
        );
    }

    private static boolean openSamsungSetting(Context context) {
        // The first attempt passes an action string as the class name of a component; the second
        // uses that string as an action on an intent limited to the package, with a type extra set
        // to app.
        if (tryStartActivity(
                context,
                "com.samsung.android.lool",
                "com.samsung.android.sm.ACTION_OPEN_CHECKABLE_LISTACTIVITY",
                null
        )) {
            return true;
        }

        Intent intent = new Intent();
        intent.setAction("com.samsung.android.sm.ACTION_OPEN_CHECKABLE_LISTACTIVITY");
        intent.setPackage("com.samsung.android.lool");
        intent.putExtra("type", "app");
        // As in tryStartActivity, resolution is checked before starting.
        return isIntentAvailable(context, intent) && startActivitySafely(context, intent);
    }

    private static Bundle createPackageExtra(Context context) {
        Bundle extras = new Bundle();
        // The extras hold this app's package name and its label as loaded by the package manager.
        extras.putString("package_name", context.getPackageName());
        extras.putString(
                "package_label",
                context.getApplicationInfo()
                        .loadLabel(context.getPackageManager())
                        .toString()
        );
        return extras;
    }

    private static boolean tryStartActivity(
            Context context,
            String packageName,
            String activityName,
            Bundle extras
    ) {
        Intent intent = new Intent();
        // A null or empty activity name gives a package-restricted intent; otherwise the intent is
        // explicit.
        if (activityName == null || activityName.isEmpty()) {
            intent.setPackage(packageName);
        } else {
            intent.setComponent(new ComponentName(packageName, activityName));
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK lets these launches work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first means a vendor package that is not installed returns false without an
        // exception; startActivitySafely still catches failures at start time.
        return isIntentAvailable(context, intent) && startActivitySafely(context, intent);
    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
        // Flags 0 applies no match restrictions; a null result means no activity can handle the
        // intent.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    private static boolean startActivitySafely(Context context, Intent intent) {
        // Any exception from the launch is reported as false so callers can move on to the next
        // candidate.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
