package com.lanmerel.femv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.SplashActivity;
import com.lanmerel.femv2.activity.tech.CountryZoneActivity;
import com.lanmerel.femv2.activity.tech.LoginActivity;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.stubs.AccountServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the account tests do on the app's screens: start the app to its main screen, open the "me"
 * tab and the login screen from it, type, tap, wait for the server's answers and hand a finished
 * screen's result back to the screen that asked for it.
 */
public final class AccountScreens {
    private AccountScreens() {
    }

    /** A later start of the app (agreement given, first run done) up to its main screen, past the ads. */
    public static MainActivity startMain(AppDriver driver) {
        RuntimeEnvironment.getApplication().getSharedPreferences("COMMON", 0).edit()
                .putBoolean("agreement_accepted", true).putBoolean(SplashActivity.KEY_FIRST_IN, false).commit();
        return (MainActivity) driver.launchToMain(10000);
    }

    /** Taps the "me" tab. */
    public static void openMeTab(Activity main) {
        main.findViewById(R.id.user_info_layout).performClick();
        AppDriver.idleUntil(10000, () -> main.findViewById(R.id.tv_user_name) != null);
    }

    /** From the main screen: the "me" tab, then its "log in now". */
    public static LoginActivity openLogin(AppDriver driver, Activity main) {
        openMeTab(main);
        main.findViewById(R.id.tv_user_name).performClick();
        return (LoginActivity) driver.followTo(LoginActivity.class, 5000);
    }

    /** Logs in by email and password on the login screen and follows the app to its main screen. */
    public static MainActivity logIn(AppDriver driver, LoginActivity login, String email, String password) {
        type(login, R.id.tv_email_input, email);
        type(login, R.id.pswEt, password);
        login.findViewById(R.id.loginBtn).performClick();
        return (MainActivity) driver.followTo(MainActivity.class, 10000);
    }

    /** Starts the app and logs the technician the account server starts with in. */
    public static MainActivity logInAsTech(AppDriver driver) {
        return logIn(driver, openLogin(driver, startMain(driver)), AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
    }

    /** Follows the app to the screen cls it opens next. */
    public static <T extends Activity> T follow(AppDriver driver, Class<T> cls) {
        return cls.cast(driver.followTo(cls, 5000));
    }

    /** From the main screen: the "me" tab, then the row with id; follows to screen cls. */
    public static <T extends Activity> T openFromMeTab(AppDriver driver, Activity main, int rowId, Class<T> cls) {
        openMeTab(main);
        click(main, rowId);
        return follow(driver, cls);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Idles the main looper until cond holds (server answers come back on it); false after 10 s. */
    public static boolean await(BooleanSupplier cond) {
        return AppDriver.idleUntil(10000, cond);
    }

    /** The message of the app's latest YesNoDlg while it shows, else null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tipTv);
        return msg == null ? null : msg.getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for the dialog telling a code was sent (not one showing before, e.g. the main screen's
     * app-update prompt), closes it and reads the code as the user got it.
     */
    public static String codeSentTo(String address) {
        Dialog before = ShadowDialog.getLatestDialog();
        await(() -> AccountServer.current().codeSentTo(address) != null && dialogMessage() != null
                && ShadowDialog.getLatestDialog() != before);
        AppDriver.clickInLatestDialog(R.id.okBtn);
        return AccountServer.current().codeSentTo(address);
    }

    /** Ticks the check box of the list's row at position, as a tap on it does. */
    public static void tickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        findCheckBox(row).performClick();
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text in the latest dialog (rows built in code have no ids). */
    public static void clickTextInLatestDialog(String text) {
        View view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the latest dialog");
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * On the country picker the screen just opened: waits for the list and picks the country with
     * regionCode (e.g. "CN"), which goes back to screen.
     */
    public static void pickZone(AppDriver driver, Activity screen, String regionCode) {
        Activity zone = driver.followTo(CountryZoneActivity.class, 5000);
        ListView list = zone.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (regionCode.equals(((CountryZoneInfo) list.getAdapter().getItem(i)).getCountryCode())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        AppDriver.deliverResult(screen, zone);
    }

    /** The intent of the next screen the app asked for, without starting it. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
