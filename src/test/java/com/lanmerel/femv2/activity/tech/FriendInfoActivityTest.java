package com.lanmerel.femv2.activity.tech;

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
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.stubs.AccountServer;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A technician's card: deleting a friend from it, and its button following the relation.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void deleteAFriendFromTheCardAndTheFriendsTabForgetsThem() {
        MainActivity main = openTechCircleAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        ExpandableListView friends = main.findViewById(R.id.friend_list);
        assertTrue(await(() -> friends.getExpandableListAdapter().getGroupCount() == 1));
        tapChild(main, friends, 0, 0);

        FriendInfoActivity card = follow(driver, FriendInfoActivity.class);
        assertTrue(await(() -> "Send message".equals(text(card, R.id.send_msg))));
        click(card, R.id.more_tv);
        UserInfoSettingActivity settings = follow(driver, UserInfoSettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.delete_bt).getVisibility());
        assertTrue(await(() -> settings.detailInfo != null));
        click(settings, R.id.delete_bt);
        assertTrue(await(settings::isFinishing));
        AppDriver.deliverResult(card, settings);

        assertTrue(await(() -> card.isFinishing() && friends.getExpandableListAdapter().getGroupCount() == 0));
        assertEquals("Friends: 0", text(main, R.id.friend_count_tv));
        assertEquals(Collections.emptyList(), sections(friends));
    }

    @Test
    public void buttonFollowsTheRelation() {
        MainActivity main = openTechCircleAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        int me = UserLoginManager.getInstance().getLoginInfo().getUserId();

        FriendInfoActivity own = card(main, me);
        assertTrue(await(() -> AccountServer.TECH_NICK_NAME.equals(text(own, R.id.nick_name_tv))));
        assertEquals(View.GONE, own.findViewById(R.id.send_msg).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.more_tv).getVisibility());

        // Mike Ross asked to be friends: the card's button accepts, then opens the chat.
        int mike = AccountServer.current().userIdOf(AccountServer.US_TECH_EMAIL);
        FriendInfoActivity asked = card(main, mike);
        assertTrue(await(() -> "Mike Ross".equals(text(asked, R.id.nick_name_tv)) && "Add friend".equals(text(asked, R.id.send_msg))));
        assertEquals(View.GONE, asked.findViewById(R.id.more_tv).getVisibility());
        click(asked, R.id.send_msg);
        assertTrue(await(() -> "Send message".equals(text(asked, R.id.send_msg))));
        assertEquals("You are friends now", toast());
        assertEquals(2, SqliteHelper.getInstance().getUserRelation(me, mike));
        click(asked, R.id.send_msg);
        Intent chat = nextStarted();
        assertEquals(MyConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(mike), chat.getStringExtra("targetId"));
    }

    @Test
    public void aRequestAcceptedSinceTheLastVisitLetsTheCardOpenTheChat() {
        MainActivity main = openTechCircleAs(driver, AccountServer.ADMIN_EMAIL, AccountServer.ADMIN_PASSWORD);
        FriendInfoActivity asking = openCardFromSearch(driver, main, "mike");
        assertTrue(await(() -> "Add friend".equals(text(asking, R.id.send_msg))));
        click(asking, R.id.send_msg);
        assertTrue(await(() -> "Waiting for an answer".equals(text(asking, R.id.send_msg))));

        // Mike accepts on his phone; the card shows the stored pending state, then the server's.
        int admin = UserLoginManager.getInstance().getLoginInfo().getUserId();
        int mike = AccountServer.current().userIdOf(AccountServer.US_TECH_EMAIL);
        awaitAnswer(answer -> RongYunServer.getInstance().acceptFriend(String.valueOf(mike), String.valueOf(admin), answer));
        FriendInfoActivity card = card(main, mike);
        assertTrue(await(() -> "Send message".equals(text(card, R.id.send_msg))));
        assertTrue(card.findViewById(R.id.send_msg).isEnabled());
        click(card, R.id.send_msg);
        assertEquals(String.valueOf(mike), nextStarted().getStringExtra("targetId"));
    }

    private FriendInfoActivity card(MainActivity main, int userId) {
        return (FriendInfoActivity) driver.start(new Intent(main, FriendInfoActivity.class).putExtra("user_id_key", userId));
    }
}
