package com.lanmerel.femv2;

import static com.lanmerel.femv2.AccountScreens.*;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.model.tech.GroupInfoManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
        AppDriver.idleUntil(2000, () -> main.findViewById(R.id.friend_list) != null);
        return main;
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
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, list.getItemIdAtPosition(flat));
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
