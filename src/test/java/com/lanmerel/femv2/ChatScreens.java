package com.lanmerel.femv2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.fragment.MyRongConversationListFragment;
import com.lanmerel.stubs.AccountServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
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
     * Each test's device starts without IM messages, as a new install does: the stand-in IM client
     * lives as long as the JVM.
     */
    public static void newImDevice() {
        try {
            Field stores = RongIMClient.class.getDeclaredField("mStores");
            stores.setAccessible(true);
            synchronized (RongIMClient.getInstance()) {
                ((Map<?, ?>) stores.get(RongIMClient.getInstance())).clear();
            }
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
        AppDriver.idleUntil(3000, () -> main.getSupportFragmentManager().getFragments().stream()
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

    /** The first view of type cls under root that shows text (depth first), or null. */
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

    /** The account with email writes text to the account with email to, from his own client. */
    public static void sendText(String fromEmail, String toEmail, String text) throws Exception {
        send(fromEmail, toEmail, "RC:TxtMsg", new JSONObject().put("content", text));
    }

    /** The account with email sends a private message of type objectName to the account with email to. */
    public static void send(String fromEmail, String toEmail, String objectName, JSONObject content) {
        String from = AccountServer.current().unionIdOf(fromEmail);
        RongIMClient.getInstance().receiveMessage(AccountServer.current().unionIdOf(toEmail),
                Conversation.ConversationType.PRIVATE, from, from, objectName,
                content.toString().getBytes(StandardCharsets.UTF_8));
    }
}
