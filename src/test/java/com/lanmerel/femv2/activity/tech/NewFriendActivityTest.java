package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static com.lanmerel.femv2.TechCircleScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.model.tech.TechInfo;
import com.lanmerel.stubs.AccountServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The friend requests waiting for the technician's answer, opened from the tech-circle tab.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {
    private static final String NEW_FRIEND = "/ajax/friend/new-friend.get";
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void acceptOneRequestAndRefuseTheOther() {
        MainActivity main = openTechCircleAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        // The screen shows the requests kept locally, then the server's: answer those.
        assertTrue(await(() -> "2".equals(text(main, R.id.tip))));
        Object asked = AccountServer.current().lastForm(NEW_FRIEND);
        click(main, R.id.new_friend);
        NewFriendActivity requests = follow(driver, NewFriendActivity.class);
        ListView list = requests.findViewById(R.id.friend_relation);
        assertTrue(await(() -> AccountServer.current().lastForm(NEW_FRIEND) != asked && list.getAdapter().getCount() == 2));
        AppDriver.idleUntil(300, () -> false);
        assertEquals("Mike Ross", ((TechInfo) list.getAdapter().getItem(0)).getNickName());

        list.getAdapter().getView(0, null, list).findViewById(R.id.add_friend_bt).performClick();
        assertTrue(await(() -> list.getAdapter().getCount() == 1));
        assertEquals("You are friends now", toast());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Admin Zhao", ((android.widget.TextView) row.findViewById(R.id.nick_name_tv)).getText().toString());
        row.findViewById(R.id.refuse_friend_bt).performClick();
        assertTrue(await(() -> list.getAdapter().getCount() == 0));
        assertEquals("Friend request refused", toast());
    }
}
