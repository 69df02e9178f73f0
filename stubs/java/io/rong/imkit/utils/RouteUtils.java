// Stand-in for the RongCloud IM SDK (io.rong.imkit.utils.RouteUtils): the app registers which of its
// activities shows a conversation; routeToConversationActivity starts it with the extras
// "ConversationType" (type name, e.g. "private"), "targetId" and the given bundle (e.g. "title").
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.rong.imlib.model.Conversation;

import java.util.EnumMap;
import java.util.Map;

public class RouteUtils {
    private static final String TAG = "RouteUtils";

    public enum RongActivityType {
        ConversationActivity, ConversationListActivity
    }

    private static final Map<RongActivityType, Class<? extends Activity>> sActivities = new EnumMap<>(RongActivityType.class);

    public static void registerActivity(RongActivityType type, Class<? extends Activity> activity) {
        sActivities.put(type, activity);
    }

    public static void routeToConversationActivity(Context context, Conversation.ConversationType type, String targetId,
                                                   Bundle bundle) {
        Class<? extends Activity> activity = sActivities.get(RongActivityType.ConversationActivity);
        if (activity == null || context == null || type == null) {
            Log.e(TAG, "no conversation activity registered, cannot open " + type + ":" + targetId);
            return;
        }
        Intent intent = new Intent(context, activity);
        intent.putExtra("ConversationType", type.getName());
        intent.putExtra("targetId", targetId);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
