// Part of the stand-in for the RongCloud IM SDK (no such class in the SDK): the SDK's views are
// built in code, and take their ids, layouts and strings by the SDK's resource names from the host
// app's resources when it defines them (the app's screens and providers look views up by those
// ids); an id the app does not define gets a generated one.
package io.rong.imkit.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class AppResources {
    private static final Map<String, Integer> sGeneratedIds = new HashMap<>();

    public static synchronized int id(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (id != 0) {
            return id;
        }
        Integer generated = sGeneratedIds.get(name);
        if (generated == null) {
            generated = View.generateViewId();
            sGeneratedIds.put(name, generated);
        }
        return generated;
    }

    /** The app's layout of that name, or 0 when it has none. */
    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static String string(Context context, String name, String fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : fallback;
    }

    public static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The first view of that type in the tree, depth first, or null. */
    public static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
