package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.ChatScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.AccountScreens;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.stubs.AccountServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching the chats from the conversation list's search button.
 */
@RunWith(RobolectricTestRunner.class)
public class SealSearchActivityTest {
    @Rule public final AppHost host = AppHost.account().freshIm();
    private final AppDriver driver = host.driver;

    /** The titles the result list shows, with their subtitles after " / ". */
    private static List<String> results(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup item = (ViewGroup) list.getAdapter().getView(i, null, list);
            String subtitle = ((TextView) item.getChildAt(1)).getText().toString();
            rows.add(((TextView) item.getChildAt(0)).getText() + (subtitle.isEmpty() ? "" : " / " + subtitle));
        }
        return rows;
    }

    @Test
    public void techFindsTheMessagesWithAWordAndOpensTheConversationAtOne() {
        MainActivity main = logInAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "The key blanks arrived");
        sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "Invoice attached");
        sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "Which key shell do you need?");
        RecyclerView conversations = openMessageTab(main);
        awaitRows(conversations, R.id.rc_conversation_title, AccountServer.SELLER_NAME);
        AccountScreens.click(main, R.id.app_bar_right_iv);
        SealSearchActivity search = AccountScreens.follow(driver, SealSearchActivity.class);

        AccountScreens.type(search, R.id.search_input, "key");
        pass(300);
        ListView list = search.findViewById(R.id.search_result_list);
        AppDriver.idleUntil(10000, () -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Chat records", AccountServer.SELLER_NAME + " / 2 related messages"), results(list));

        list.performItemClick(null, 1, 1);
        AppDriver.idleUntil(10000, () -> list.getAdapter().getCount() == 3);
        assertEquals(AccountServer.SELLER_NAME, results(list).get(0));
        assertEquals(true, results(list).get(2).startsWith(AccountServer.SELLER_NAME + " / The key blanks arrived"));
        list.performItemClick(null, 2, 2);
        MyConversationActivity chat = AccountScreens.follow(driver, MyConversationActivity.class);
        assertEquals(AccountServer.SELLER_NAME, AccountScreens.text(chat, R.id.title));
        awaitRows(chat.findViewById(R.id.rc_message_list), R.id.rc_text,
                "The key blanks arrived", "Invoice attached", "Which key shell do you need?");
    }
}
