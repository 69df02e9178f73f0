package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static com.lanmerel.femv2.TechCircleScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.stubs.AccountServer;
import com.lanmerel.stubs.StubServers;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A group's members sorted by role and restriction, managed from their rows' menus; each
 * operation is told to the group as a member-event message.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberListActivityTest {
    private static final String KEYS = String.valueOf(AccountServer.GROUP_KEYS);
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

    private GroupMemberListActivity openMembers(MainActivity main) {
        return (GroupMemberListActivity) driver.start(new Intent(main, GroupMemberListActivity.class)
                .putExtra("group_id_key", AccountServer.GROUP_KEYS));
    }

    private static List<String> sorted(String sales, String techs, String members, String confined, String muted) {
        return Arrays.asList("Sales consultants:" + sales, "Technicians:" + techs, "Members:" + members,
                "Confined:" + confined, "Muted:" + muted);
    }

    @Test
    public void ownerMutesATechnicianAndTheGroupIsTold() {
        MainActivity main = openTechCircleAs(driver, AccountServer.ADMIN_EMAIL, AccountServer.ADMIN_PASSWORD);
        GroupMemberListActivity members = openMembers(main);
        ExpandableListView list = members.findViewById(R.id.member_list_view);
        assertTrue(await(() -> sorted(" Sales Lee", " Tech Wang", " Admin Zhao", "", "").equals(sections(list))));

        tapChild(members, list, 1, 0);
        assertTrue(AppDriver.clickText("Mute"));
        assertTrue(await(() -> sorted(" Sales Lee", "", " Admin Zhao", "", " Tech Wang").equals(sections(list))));
        TextView event = newestGroupMessageRow(members, KEYS).findViewById(R.id.item_msg);
        assertEquals("Tech Wang was muted by Admin Zhao", event.getText().toString());
    }
}
