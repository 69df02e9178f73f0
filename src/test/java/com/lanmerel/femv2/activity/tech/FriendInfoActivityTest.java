package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static com.lanmerel.femv2.TechCircleScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.stubs.AccountServer;
import com.lanmerel.stubs.StubServers;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A technician's card: deleting a friend from it, and its button following the relation.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoActivityTest {
    private StubServers servers;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        AppDriver.prepareHost(servers.http);
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        AppContext.techLogout();
        servers.stop();
    }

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
        returnResult(settings, card);

        assertTrue(await(() -> card.isFinishing() && friends.getExpandableListAdapter().getGroupCount() == 0));
        assertEquals("Friends: 0", text(main, R.id.friend_count_tv));
        assertEquals(Collections.emptyList(), sections(friends));
    }
}
