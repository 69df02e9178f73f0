package com.lanmerel.femv2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanmerel.femv2.activity.AdvertisementActivity;
import com.lanmerel.femv2.activity.BindDevActivity;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.activity.SettingActivity;
import com.lanmerel.femv2.activity.SplashActivity;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.stubs.LocalServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host for tests and the start command: the device's storage and the grants a user
 * gives, the launcher's start of the app, and the following of each activity the app starts.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final List<String> started = new ArrayList<>();
    private Activity current;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /**
     * The device's storage and grants, and the developer-server setting pointing the app at the
     * stand-in servers of this machine.
     */
    public static void prepareHost(LocalServer server) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("emulated");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 22, 1 << 21, 1 << 21);
        forgetFileProviderRoots();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        if (server != null) {
            app.getSharedPreferences("COMMON", 0).edit()
                    .putBoolean("switch_server", false)
                    .putString("dev_server", "127.0.0.1:" + server.getPort())
                    .commit();
        }
    }

    /** Starts SplashActivity as the launcher does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    /** Builds, creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            current = controller.get();
            started.add(cls.getSimpleName());
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles the main looper in real time until cond holds or ms pass; background threads and
     * loopj callbacks post to it.
     */
    public static boolean idleUntil(long ms, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Follows the app: starts each activity it asks for, closes the ones it finishes, until an
     * activity of type target is in front or ms pass.
     */
    public Activity followTo(Class<? extends Activity> target, long ms) {
        idleUntil(ms, () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            closeFinished();
            return target.isInstance(current);
        });
        return current;
    }

    private void closeFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                controllers.remove(c);
            }
        }
    }

    /** Clicks the view with the id in the latest dialog shown, if it shows. */
    public static boolean clickInLatestDialog(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        View v = dialog.findViewById(viewId);
        return v != null && v.performClick();
    }

    /**
     * A later start of the app: the agreement was accepted and the first run is done, as the
     * splash screen records them.
     */
    public static void startedBefore() {
        RuntimeEnvironment.getApplication().getSharedPreferences("COMMON", 0).edit()
                .putBoolean("agreement_accepted", true)
                .putBoolean(SplashActivity.KEY_FIRST_IN, false)
                .commit();
    }

    /** The next activity the app asked to start, waiting up to ms for it; null if none. */
    public static Intent nextStarted(long ms) {
        Intent[] next = new Intent[1];
        idleUntil(ms, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the app and follows it to the main screen (see followToMain). */
    public Activity launchToMain(long ms) {
        launch();
        return followToMain(ms);
    }

    /** The grid of main's tool page, once it lists the five tools the resource server serves. */
    public static GridView toolGrid(Activity main) {
        GridView tools = main.findViewById(R.id.gridView);
        org.junit.Assert.assertTrue(idleUntil(8000, () -> tools.getAdapter() != null && tools.getAdapter().getCount() == 5));
        return tools;
    }

    /** Follows the app to the main screen, skipping the start-up ads as a user does. */
    public Activity followToMain(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(ms, () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            closeFinished();
            return current instanceof MainActivity || current instanceof AdvertisementActivity;
        });
        if (current instanceof AdvertisementActivity) {
            current.findViewById(R.id.jump).performClick();
            followTo(MainActivity.class, Math.max(0, end - System.currentTimeMillis()));
        }
        return current;
    }

    /** Whether a toast with this text shows within ms (the app posts its toasts to the main looper). */
    public static boolean toastShows(String text, long ms) {
        return idleUntil(ms, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the view that shows this text in the activity, or its clickable parent row. */
    public static boolean clickText(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v != null && v.performClick();
    }

    /**
     * Forgets the device links a previous run of the app left in the process-wide singletons that
     * hold a Context (the USB serial client), the connection mode and the device bound, as a new
     * process starts without them.
     */
    public static void newProcess() {
        SerialPortDataCilent.instance = null;
        SerialPortDataCilent.connected = false;
        com.lanmerel.femv2.acdp2tcp.Controller.getInstance().changeCurrentVersionMode(21);
        DeviceManager.UDP().unBindDev();
    }

    public Activity current() {
        return current;
    }

    public List<String> started() {
        return started;
    }

    /** The live activity of type cls that this driver started last, or null. */
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (cls.isInstance(a) && !a.isDestroyed()) {
                return cls.cast(a);
            }
        }
        return null;
    }

    /**
     * Clicks the view showing text in the newest window that has one (a popup menu, a dialog or
     * the activity), as a user taps a menu item or a button by its label.
     */
    public static boolean clickText(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = findText(windows.get(i), text);
            if (v != null && windows.get(i).isShown()) {
                return v.performClick();
            }
        }
        return false;
    }

    /** Whether the latest dialog is showing and shows this text. */
    public static boolean latestDialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts each service the app asked to start, as the system does: a service not running yet
     * is created first. Returns the services that got a start.
     */
    public List<Service> startServices() {
        List<Service> got = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            got.add(controller.get());
        }
        return got;
    }

    /** Destroys the services started through startServices, as the system does when it stops them. */
    public void stopServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /**
     * Each test's device has new storage folders, but the FileProvider keeps the roots it read
     * in a static cache of the JVM: a new device starts without them.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the result a finished activity set back to the activity that started it for a
     * result, as the system does when the started one closes.
     */
    public static void deliverResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user comes back to activity (started by this driver) from the screens opened over it: it
     * is paused and resumed, as when those close; those that finished are destroyed first.
     */
    public void comeBackTo(Activity activity) {
        closeFinished();
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == activity) {
                c.pause().resume();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalStateException(activity + " was not started by this driver");
    }

    /**
     * Closes every activity this driver started, as the end of the app's process does: what they
     * registered with process-wide singletons (the IM client's listeners) goes with them.
     */
    public void closeAll() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        controllers.clear();
    }

    /**
     * From the main screen: its settings, "bind device", the first device found on Wi-Fi, as a
     * user binds the programmer; true once the app holds it as the connected device.
     */
    public boolean bindDevice(Activity main, long ms) {
        main.findViewById(R.id.setting_img).performClick();
        Activity settings = followTo(SettingActivity.class, ms);
        clickText(settings, settings.getString(R.string.setting_dev_bind));
        Activity bind = followTo(BindDevActivity.class, ms);
        ListView list = bind.findViewById(R.id.dev_lv);
        if (!idleUntil(ms, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0)) {
            return false;
        }
        shadowOf(list).performItemClick(0);
        return idleUntil(ms, () -> DeviceManager.device().mConnected
                && DeviceManager.getInstance().getDeviceInfo() != null);
    }

    /** The showing dialog (newest first) that shows this text, or null. */
    public static Dialog dialogShowing(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && findText(shown.get(i).getWindow().getDecorView(), text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Binds the device found on Wi-Fi as a tap in BindDevActivity does, after letting go of any
     * device an earlier run left bound; true once the app holds it as connected.
     */
    public static boolean bindDeviceOverWifi(long ms) {
        DeviceManager.UDP().unBindDev();
        DeviceManager.UDP().start();
        if (!idleUntil(ms, () -> !DeviceManager.UDP().getScanDeviceList().isEmpty())) {
            return false;
        }
        DeviceManager.UDP().bindDev(
                DeviceManager.UDP().getScanDeviceList().values().iterator().next());
        return idleUntil(ms, () -> DeviceManager.device().mConnected);
    }
}
