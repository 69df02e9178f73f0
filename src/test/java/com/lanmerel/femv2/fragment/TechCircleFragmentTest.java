package com.lanmerel.femv2.fragment;

import static com.lanmerel.femv2.AccountScreens.*;
import static com.lanmerel.femv2.TechCircleScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.tech.LoginActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.module.RongDirectCtrl;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.stubs.AccountServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tech-circle tab: the friend list from the server, kept in the local tables; the private
 * question groups with the sales consultants or the technicians.
 */
@RunWith(RobolectricTestRunner.class)
public class TechCircleFragmentTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void friendsTabListsTheFriendsByInitialAndKeepsThem() {
        MainActivity main = openTechCircleAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        ExpandableListView list = main.findViewById(R.id.friend_list);
        assertTrue(await(() -> list.getExpandableListAdapter().getGroupCount() > 0));

        assertEquals(Collections.singletonList("S: " + AccountServer.SELLER_NAME), sections(list));
        assertEquals("Friends: 1", text(main, R.id.friend_count_tv));
        assertTrue(await(() -> "2".equals(text(main, R.id.tip))));
        int me = UserLoginManager.getInstance().getLoginInfo().getUserId();
        int seller = ((com.lanmerel.femv2.model.tech.UserInfo) list.getExpandableListAdapter().getChild(0, 0)).getUserId();
        assertTrue(await(() -> SqliteHelper.getInstance().getUserRelation(me, seller) == 2));
    }

    @Test
    public void technicalQuestionsEntryMakesAGroupOfTheTechniciansAndOpensItsChat() {
        MainActivity main = openTechCircleAs(driver, AccountServer.SELLER_EMAIL, AccountServer.SELLER_PASSWORD);
        // Once the friend list is in (its answer closes the tab's progress dialog).
        assertTrue(await(() -> "Friends: 1".equals(text(main, R.id.friend_count_tv))));
        click(main, R.id.group_private_tfaq);
        Intent chat = AppDriver.nextStarted(10000);
        String me = String.valueOf(UserLoginManager.getInstance().getLoginInfo().getUserId());
        String groupId = String.valueOf(200000000 + Integer.parseInt(me));
        assertEquals(MyConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("targetId"));
        assertEquals("Technical questions", chat.getStringExtra("title"));

        List<Object> members = new ArrayList<>();
        RongDirectCtrl.getGroupMembers(groupId, new RongDirectCtrl.OnResult() {
            @Override
            public void failed(Object obj) {
            }

            @Override
            public void success(Object obj) {
                members.addAll((List<?>) obj);
            }
        });
        assertTrue(await(() -> members.size() == 3));
        assertTrue(members.contains(me));
    }

    @Test
    public void loggedOutTheTabOpensTheLoginOnce() {
        MainActivity main = startMain(driver);
        click(main, R.id.tech_circle_layout);
        AppDriver.idleUntil(10000, () -> main.findViewById(R.id.friend_list) != null);
        click(main, R.id.tool_layout);
        AppDriver.idleUntil(200, () -> false);
        click(main, R.id.tech_circle_layout);
        List<String> logins = new ArrayList<>();
        AppDriver.idleUntil(2000, () -> {
            Intent next = nextStarted();
            if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                logins.add(next.getComponent().getClassName());
            }
            return false;
        });
        assertEquals(1, logins.size());
        assertEquals(0, main.getCurrIndex());
    }

    @Test
    public void newFriendBadgeShowsAgainForRequestsAfterItWasOpened() {
        MainActivity main = openTechCircleAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        assertTrue(await(() -> "2".equals(text(main, R.id.tip))));
        click(main, R.id.new_friend);
        int me = UserLoginManager.getInstance().getLoginInfo().getUserId();
        int user = AccountServer.current().userIdOf(AccountServer.USER_EMAIL);
        awaitAnswer(answer -> RongYunServer.getInstance().addFriend(String.valueOf(user), String.valueOf(me), answer));
        click(main, R.id.tool_layout);
        AppDriver.idleUntil(200, () -> false);
        click(main, R.id.tech_circle_layout);
        assertTrue(text(main, R.id.tip), await(() -> "3".equals(text(main, R.id.tip))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tip).getVisibility());
    }
}
