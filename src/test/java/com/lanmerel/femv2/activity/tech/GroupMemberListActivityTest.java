package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static com.lanmerel.femv2.TechCircleScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.lanmerel.stubs.AccountServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A group's members sorted by role and restriction, managed from their rows' menus; each
 * operation is told to the group as a member-event message, with a reason page for the member it
 * concerns.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberListActivityTest {
    private static final String KEYS = String.valueOf(AccountServer.GROUP_KEYS);
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    /** The administrator logs in and opens the group's members, once they show as the group starts. */
    private GroupMemberListActivity openMembersAsAdmin() {
        MainActivity main = openTechCircleAs(driver, AccountServer.ADMIN_EMAIL, AccountServer.ADMIN_PASSWORD);
        GroupMemberListActivity members = (GroupMemberListActivity) driver.start(new Intent(main,
                GroupMemberListActivity.class).putExtra("group_id_key", AccountServer.GROUP_KEYS));
        ExpandableListView list = members.findViewById(R.id.member_list_view);
        assertTrue(await(() -> sorted(" Sales Lee", " Tech Wang", " Admin Zhao", "", "").equals(sections(list))));
        return members;
    }

    private static List<String> sorted(String sales, String techs, String members, String confined, String muted) {
        return Arrays.asList("Sales consultants:" + sales, "Technicians:" + techs, "Members:" + members,
                "Confined:" + confined, "Muted:" + muted);
    }

    @Test
    public void ownerMutesATechnicianAndTheGroupIsTold() {
        GroupMemberListActivity members = openMembersAsAdmin();
        ExpandableListView list = members.findViewById(R.id.member_list_view);

        tapChild(members, list, 1, 0);
        assertTrue(AppDriver.clickText("Mute"));
        assertTrue(await(() -> sorted(" Sales Lee", "", " Admin Zhao", "", " Tech Wang").equals(sections(list))));
        View row = newestGroupMessageRow(members, KEYS);
        assertEquals("Tech Wang was muted by Admin Zhao", ((TextView) row.findViewById(R.id.item_msg)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.item_msg_btn).getVisibility());
    }

    @Test
    public void confinementWinsOverMutingAndLiftingItBringsTheMemberBack() {
        GroupMemberListActivity members = openMembersAsAdmin();
        ExpandableListView list = members.findViewById(R.id.member_list_view);
        tapChild(members, list, 1, 0);
        assertTrue(AppDriver.clickText("Mute"));
        assertTrue(await(() -> sorted(" Sales Lee", "", " Admin Zhao", "", " Tech Wang").equals(sections(list))));

        // A muted member may still be confined; confined is all they are listed as.
        tapChild(members, list, 4, 0);
        assertTrue(AppDriver.clickText("Confine"));
        assertTrue(await(() -> sorted(" Sales Lee", "", " Admin Zhao", " Tech Wang", "").equals(sections(list))));
        tapChild(members, list, 3, 0);
        assertFalse(AppDriver.clickText("Unmute"));
        assertTrue(AppDriver.clickText("Lift confinement"));
        assertTrue(await(() -> sorted(" Sales Lee", "", " Admin Zhao", "", " Tech Wang").equals(sections(list))));
        tapChild(members, list, 4, 0);
        assertTrue(AppDriver.clickText("Unmute"));
        assertTrue(await(() -> sorted(" Sales Lee", " Tech Wang", " Admin Zhao", "", "").equals(sections(list))));
    }

    @Test
    public void ownerHandsTheGroupOverAndMayNoLongerRemoveMembers() {
        GroupMemberListActivity members = openMembersAsAdmin();
        ExpandableListView list = members.findViewById(R.id.member_list_view);

        tapChild(members, list, 0, 0);
        assertTrue(AppDriver.clickText("Make group owner"));
        assertTrue(AppDriver.toastShows("The group has a new owner", 10000));
        tapChild(members, list, 1, 0);
        assertTrue(AppDriver.clickText("Remove from group"));
        assertTrue(AppDriver.toastShows("The network failed. Retry?", 10000));
        assertEquals(sorted(" Sales Lee", " Tech Wang", " Admin Zhao", "", ""), sections(list));
    }

    @Test
    public void theMemberConcernedSeesTheReasonPageOfTheirMuting() {
        MainActivity main = openTechCircleAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        String me = String.valueOf(UserLoginManager.getInstance().getLoginInfo().getUserId());
        String admin = String.valueOf(AccountServer.current().userIdOf(AccountServer.ADMIN_EMAIL));
        // The administrator mutes the technician from their own phone.
        awaitAnswer(answer -> RongYunServer.getInstance().banGroupMember(me, KEYS, admin, answer));

        View row = newestGroupMessageRow(main, KEYS);
        assertEquals("Tech Wang was muted by Admin Zhao", ((TextView) row.findViewById(R.id.item_msg)).getText().toString());
        row.findViewById(R.id.item_msg_btn).performClick();
        GroupManageLimitDetail detail = follow(driver, GroupManageLimitDetail.class);
        assertEquals("Admin Zhao(Administrator)", text(detail, R.id.textViewAdmin));
        assertEquals("Tech Wang was muted by Admin Zhao", text(detail, R.id.textViewInfo));
        detail.contact(null);
        Intent chat = nextStarted();
        assertEquals("private", chat.getStringExtra("ConversationType"));
        assertEquals(admin, chat.getStringExtra("targetId"));
    }
}
