package com.lanmerel.femv2;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.FrameLayout;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.tech.FriendInfoActivity;
import com.lanmerel.femv2.activity.tech.SearchUserActivity;
import com.lanmerel.femv2.model.tech.GroupInfoManager;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProvider;
import io.rong.imkit.widget.adapter.ProviderManager;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * What the friends and groups tests do on the app's screens: log an account in, open the tech-circle
 * tab, and read the sections and rows of its expandable lists.
 */
public final class TechCircleScreens {
    private TechCircleScreens() {
    }

    /** A new start of the app, logged in with email and password, on the tech-circle tab. */
    public static MainActivity openTechCircleAs(AppDriver driver, String email, String password) {
        forgetGroupSyncs();
        MainActivity main = logIn(driver, openLogin(driver, startMain(driver)), email, password);
        click(main, R.id.tech_circle_layout);
        AppDriver.idleUntil(10000, () -> main.findViewById(R.id.friend_list) != null);
        return main;
    }

    /** Finds a technician from the tech-circle tab and opens the one result's card. */
    public static FriendInfoActivity openCardFromSearch(AppDriver driver, MainActivity main, String query) {
        click(main, R.id.find_technician);
        SearchUserActivity search = follow(driver, SearchUserActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        ListView results = search.findViewById(R.id.listView);
        assertTrue(await(() -> results.getAdapter().getCount() == 1));
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        return follow(driver, FriendInfoActivity.class);
    }

    /** Makes a call to the account server, as another user's phone would, and waits for its answer. */
    public static void awaitAnswer(Consumer<IRSHttpReqCallback> call) {
        List<Object> done = new ArrayList<>();
        call.accept(new IRSHttpReqCallback() {
            @Override
            public void onResult(Object result) {
                done.add(result);
            }

            @Override
            public void onError(String reason) {
                done.add(reason);
            }
        });
        assertTrue(await(() -> !done.isEmpty()));
    }

    /** "section: row, row" for each section of an expandable list (a section without a name by its index). */
    public static List<String> sections(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> sections = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            Object group = adapter.getGroup(g);
            StringBuilder sb = new StringBuilder(group instanceof String ? (String) group : String.valueOf(g)).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                sb.append(c == 0 ? " " : ", ").append(name(adapter.getChild(g, c)));
            }
            sections.add(sb.toString());
        }
        return sections;
    }

    private static String name(Object child) {
        if (child instanceof com.lanmerel.femv2.model.tech.SimpleObject) {
            return ((com.lanmerel.femv2.model.tech.SimpleObject) child).getName();
        }
        return String.valueOf(child);
    }

    /** Taps the child row (section g, row c) of an expandable list, as a user's tap does. */
    public static void tapChild(Activity activity, ExpandableListView list, int g, int c) {
        AppDriver.idleUntil(100, () -> false);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(flat, null, list);
        }
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
    }

    /**
     * The newest message of the group's conversation, drawn as the conversation screen draws a
     * row: by the message provider registered for its type.
     */
    public static View newestGroupMessageRow(Activity activity, String groupId) {
        List<Message> got = new ArrayList<>();
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, groupId, 1,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        got.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        if (!AppDriver.idleUntil(5000, () -> !got.isEmpty())) {
            return null;
        }
        UiMessage message = new UiMessage(got.get(0));
        ProviderManager<UiMessage> providers = RongConfigCenter.conversationConfig().getMessageListProvider();
        IViewProvider<UiMessage> provider = providers.getProvider(message);
        ViewHolder holder = provider.onCreateViewHolder(new FrameLayout(activity), providers.getItemViewType(message));
        provider.bindViewHolder(holder, message, 0, Collections.singletonList(message), null);
        return holder.itemView;
    }

    /**
     * GroupInfoManager remembers, per group, the member list it last stored; a new process starts
     * without that memory (each test's database is new).
     */
    public static void forgetGroupSyncs() {
        try {
            Field f = GroupInfoManager.class.getDeclaredField("mGroupSynSign");
            f.setAccessible(true);
            ((SparseArray<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
