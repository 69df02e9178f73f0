package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static com.lanmerel.femv2.TechCircleScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.model.tech.GroupInfo;
import com.lanmerel.femv2.model.tech.GroupInfoManager;
import com.lanmerel.stubs.AccountServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The group chat list opened from the tech-circle tab: the groups one is in and the others, kept
 * in the local tables for the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void groupChatListsMyGroupsAndOthersAndOpensTheChatOfMine() {
        MainActivity main = openTechCircleAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        click(main, R.id.group_char);
        GroupListActivity groups = follow(driver, GroupListActivity.class);
        assertEquals(View.GONE, groups.findViewById(R.id.add_group_img).getVisibility());
        ExpandableListView list = groups.findViewById(R.id.group_list);
        assertTrue(await(() -> list.getExpandableListAdapter().getChildrenCount(1) == 1));
        assertEquals(Arrays.asList("0: " + AccountServer.GROUP_KEYS_NAME, "1: " + AccountServer.GROUP_ECU_NAME), sections(list));

        tapChild(groups, list, 0, 0);
        Intent chat = nextStarted();
        assertEquals(MyConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("group", chat.getStringExtra("ConversationType"));
        assertEquals(String.valueOf(AccountServer.GROUP_KEYS), chat.getStringExtra("targetId"));
        assertEquals(AccountServer.GROUP_KEYS_NAME, chat.getStringExtra("title"));
    }

    @Test
    public void createAGroupWithAFriendOpensItsChatAndListsItAsMine() {
        MainActivity main = openTechCircleAs(driver, AccountServer.ADMIN_EMAIL, AccountServer.ADMIN_PASSWORD);
        click(main, R.id.group_char);
        click(follow(driver, GroupListActivity.class), R.id.add_group_img);
        CreateGroupMemberActivity create = follow(driver, CreateGroupMemberActivity.class);
        ListView friends = create.findViewById(R.id.friend_list);
        assertTrue(await(() -> friends.getAdapter().getCount() == 1));
        tickRow(friends, 0);
        type(create, R.id.group_name_et, "Immo helpers");
        click(create, R.id.sumbit);

        Intent chat = AppDriver.nextStarted(10000);
        assertEquals(MyConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Immo helpers", chat.getStringExtra("title"));
        assertTrue(create.isFinishing());
        click(main, R.id.group_char);
        ExpandableListView list = follow(driver, GroupListActivity.class).findViewById(R.id.group_list);
        assertTrue(await(() -> sections(list).get(0).endsWith(", Immo helpers")));
    }

    @Test
    public void nextVisitAnswersFromTheLocalTablesFirstThenFromTheServer() {
        MainActivity main = openTechCircleAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        click(main, R.id.group_char);
        GroupListActivity groups = follow(driver, GroupListActivity.class);
        ExpandableListView list = groups.findViewById(R.id.group_list);
        assertTrue(await(() -> list.getExpandableListAdapter().getChildrenCount(1) == 1));

        List<String> answers = new ArrayList<>();
        GroupInfoManager.getGroupList(new GroupInfoManager.Callback() {
            @Override
            public void onResult(Object obj, boolean isServerBack) {
                StringBuilder sb = new StringBuilder(isServerBack ? "server:" : "local:");
                for (GroupInfo g : (List<GroupInfo>) obj) {
                    sb.append(' ').append(g.getGroupId()).append('/').append(g.getOwnerId()).append('/').append(g.getAddState());
                }
                answers.add(sb.toString());
            }

            @Override
            public void onFailed(String errorMsg, boolean isServerBack) {
                answers.add("failed " + errorMsg);
            }
        });
        assertTrue(await(() -> answers.size() == 2));
        int admin = AccountServer.current().userIdOf(AccountServer.ADMIN_EMAIL);
        String mine = AccountServer.GROUP_KEYS + "/" + admin + "/1";
        String other = AccountServer.GROUP_ECU + "/" + admin + "/0";
        assertEquals(Arrays.asList("local: " + mine + " " + other, "server: " + other + " " + mine), answers);
    }
}
