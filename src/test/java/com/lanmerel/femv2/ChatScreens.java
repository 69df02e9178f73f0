package com.lanmerel.femv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.fragment.MyRongConversationListFragment;
import com.lanmerel.femv2.model.tech.ContactInfo;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.stubs.AccountServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the chat tests do on the app's screens: log a user in, open the message tab, read the rows a
 * list shows and tap them; and what another user's client does: send a message.
 */
public final class ChatScreens {
    private ChatScreens() {
    }

    /**
     * Each test's device starts without IM messages, as a new install does, and its app without
     * the chat listeners the screens of earlier tests registered, as a new process does: the
     * stand-in IM client and RongCloudWrapper live as long as the JVM.
     */
    public static void newImDevice() {
        try {
            Field stores = RongIMClient.class.getDeclaredField("mStores");
            stores.setAccessible(true);
            synchronized (RongIMClient.getInstance()) {
                ((Map<?, ?>) stores.get(RongIMClient.getInstance())).clear();
            }
            Field listeners = RongCloudWrapper.class.getDeclaredField("mListeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(RongCloudWrapper.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app and logs the account with this email in from the "me" tab. */
    public static MainActivity logInAs(AppDriver driver, String email, String password) {
        return AccountScreens.logIn(driver, AccountScreens.openLogin(driver, AccountScreens.startMain(driver)), email, password);
    }

    /**
     * Taps the message tab and returns its conversation list; waits the second after which the
     * list asks the server for the names of its conversations.
     */
    public static RecyclerView openMessageTab(MainActivity main) {
        main.findViewById(R.id.message_layout).performClick();
        AppDriver.idleUntil(10000, () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MyRongConversationListFragment && f.getView() != null));
        pass(1000);
        return main.findViewById(R.id.rc_conversation_list);
    }

    /** Lets ms pass on the main looper's clock, as a user waiting does. */
    public static void pass(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts the list's rows show in the view with id, top to bottom. */
    public static List<String> rowTexts(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            texts.add(text == null || text.getVisibility() != View.VISIBLE ? "" : text.getText().toString());
        }
        return texts;
    }

    /** Waits until the rows show expected in the view with id; fails with what they show. */
    public static void awaitRows(RecyclerView list, int id, String... expected) {
        AppDriver.idleUntil(8000, () -> rowTexts(list, id).equals(java.util.Arrays.asList(expected)));
        org.junit.Assert.assertEquals(java.util.Arrays.asList(expected), rowTexts(list, id));
    }

    /** The row showing text in the view with id, or null. */
    public static View row(RecyclerView list, int id, String text) {
        List<String> texts = rowTexts(list, id);
        int i = texts.indexOf(text);
        return i < 0 ? null : list.getChildAt(i);
    }

    /** Waits until a row shows text in the view with id, then taps it. */
    public static void tapRow(RecyclerView list, int id, String text) {
        AppDriver.idleUntil(5000, () -> row(list, id, text) != null);
        View row = row(list, id, text);
        if (row == null) {
            throw new AssertionError("no row \"" + text + "\" in " + rowTexts(list, id));
        }
        row.performClick();
    }

    /** Lays the list out on a tall screen, so that every row has its view. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The list, laid out. */
    public static RecyclerView layOutAndGet(RecyclerView list) {
        layOut(list);
        return list;
    }

    /** Long-presses the view showing text under root (the nearest ancestor that takes long presses). */
    public static void longPress(View root, String text) {
        View v = findText(root, text);
        while (v != null && !v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        v.performLongClick();
    }

    /** Taps the option with this title in the options list that shows last (a long-press menu). */
    public static void chooseOption(String title) {
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    /** In the options picker that shows last, turns the first wheel to item and confirms. */
    public static void pick(String item) {
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.NumberPicker wheel = firstOf(picker.getWindow().getDecorView(), android.widget.NumberPicker.class);
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(item));
        picker.findViewById(R.id.okBtn).performClick();
    }

    private static <T extends View> T firstOf(View root, Class<T> cls) {
        if (cls.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView under root that shows text (depth first), or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The account with email writes text to the account with email to, from the app on his own
     * device (which sends text with the expansion {v=1}).
     */
    public static void sendText(String fromEmail, String toEmail, String text) {
        String from = AccountServer.current().unionIdOf(fromEmail);
        Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        message.setSenderUserId(from);
        message.setCanIncludeExpansion(true);
        HashMap<String, String> expansion = new HashMap<>();
        expansion.put("v", "1");
        message.setExpansion(expansion);
        RongIMClient.getInstance().receiveMessage(AccountServer.current().unionIdOf(toEmail), message);
    }

    /**
     * Logs the account with email in, lets peerEmail write firstText to him and opens that
     * conversation (titled peerName) from the message tab.
     */
    public static MyConversationActivity openChat(AppDriver driver, String email, String password, String peerEmail,
                                                  String peerName, String firstText) {
        MainActivity main = logInAs(driver, email, password);
        sendText(peerEmail, email, firstText);
        tapRow(openMessageTab(main), R.id.rc_conversation_title, peerName);
        return AccountScreens.follow(driver, MyConversationActivity.class);
    }

    /** The account with email sends a private message of type objectName to the account with email to. */
    public static void send(String fromEmail, String toEmail, String objectName, JSONObject content) {
        String from = AccountServer.current().unionIdOf(fromEmail);
        RongIMClient.getInstance().receiveMessage(AccountServer.current().unionIdOf(toEmail),
                Conversation.ConversationType.PRIVATE, from, from, objectName,
                content.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** In the contact list opened over caller, taps the contact named name and hands the pick back to caller. */
    public static void pickContact(AppDriver driver, Activity caller, String name) {
        RongContactListActivity contacts = AccountScreens.follow(driver, RongContactListActivity.class);
        ListView list = contacts.findViewById(R.id.listView);
        org.junit.Assert.assertTrue(AppDriver.idleUntil(10000, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (name.equals(((ContactInfo) list.getAdapter().getItem(i)).getName())) {
                    return list.performItemClick(null, i, i);
                }
            }
            return false;
        }));
        org.junit.Assert.assertTrue(contacts.isFinishing());
        AppDriver.deliverResult(caller, contacts);
    }
}
