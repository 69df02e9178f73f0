/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push). Manages the push tags of this device.
 * There is no push server here, so the tags are kept in the app's SharedPreferences and every
 * request succeeds. Callbacks come asynchronously on the main thread when it has a Looper, and
 * directly on the calling thread otherwise.
 */
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

    private static final String PREFS_NAME = "umeng_push_stub";
    private static final String KEY_TAGS = "tags";

    private final Context mContext;

    /**
     * Created by PushAgent; the context should be the application context.
     */
    public TagManager(Context context) {
        mContext = context;
    }

    /**
     * Called with the result of addTags or deleteTags.
     */
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    /**
     * Called with the device's current tags, in alphabetical order.
     */
    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> result);
    }

    public void addTags(final TCallBack callBack, final String... tags) {
        final boolean isSuccess;
        synchronized (TagManager.class) {
            Set<String> stored = readTags();
            isSuccess = tags != null;
            if (isSuccess) {
                for (String tag : tags) {
                    if (tag != null && tag.length() > 0) {
                        stored.add(tag);
                    }
                }
                writeTags(stored);
            }
        }
        postResult(callBack, isSuccess);
    }

    public void deleteTags(final TCallBack callBack, final String... tags) {
        final boolean isSuccess;
        synchronized (TagManager.class) {
            Set<String> stored = readTags();
            isSuccess = tags != null;
            if (isSuccess) {
                for (String tag : tags) {
                    stored.remove(tag);
                }
                writeTags(stored);
            }
        }
        postResult(callBack, isSuccess);
    }

    public void getTags(final TagListCallBack callBack) {
        final List<String> result;
        synchronized (TagManager.class) {
            result = new ArrayList<>(readTags());
        }
        Collections.sort(result);
        if (callBack == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, result);
            }
        });
    }

    private void postResult(final TCallBack callBack, final boolean isSuccess) {
        if (callBack == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(isSuccess, new ITagManager.Result());
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            new Handler(mainLooper).post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns a copy, since the set handed out by SharedPreferences must not be changed.
     */
    private Set<String> readTags() {
        Set<String> stored = getPrefs().getStringSet(KEY_TAGS, null);
        return stored == null ? new HashSet<String>() : new HashSet<>(stored);
    }

    private void writeTags(Set<String> tags) {
        getPrefs().edit().putStringSet(KEY_TAGS, tags).apply();
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
