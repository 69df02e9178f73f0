/*
 * Wraps Android SharedPreferences behind a single, eagerly created manager. Callers get the
 * instance from crop() and then ask it for a SharedData. That SharedData is bound to the "COMMON"
 * preferences file or to a named one, through a given Context or the application context from
 * AppContext. SharedData offers typed get and put overloads, and every write is committed
 * synchronously before the call returns. The string constants at the end are key names for these
 * stores.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmerel.femv2.common.AppContext;

import java.util.HashMap;
import java.util.Map;

public class SharedDataManager {

    private static final String COMMON = "COMMON";
    /**
     * Created when the class loads, so crop() never returns null and needs no locking.
     */
    private static SharedDataManager mSharedDataManager = new SharedDataManager();
    private Map<Context, SharedData> mSharedDatas = new HashMap<>();

    public static SharedDataManager crop() {
        return mSharedDataManager;
    }

    /**
     * Each call builds a new SharedData, but all calls wrap the same "COMMON" file, so values
     * written through one are read through another.
     */
    public SharedData getSharedData(Context context) {
        return new SharedData(context, COMMON);
    }

    /**
     * Uses AppContext.getInstance() as the Context, so it works where no Activity or Service is at
     * hand.
     */
    public SharedData getSharedData() {
        return new SharedData(AppContext.getInstance(), COMMON);
    }

    /**
     * name selects the preferences file; any name other than "COMMON" gives a store separate from
     * the default one.
     */
    public SharedData getSharedData(Context context, String name) {
        return new SharedData(context, name);
    }

    public void removeSharedData(Context context) {
        mSharedDatas.remove(context);
    }


    /**
     * Inner class with a private constructor, so instances only come from the manager's
     * getSharedData methods.
     */
    public class SharedData {
        private SharedPreferences mSharedPreferences;

        private SharedData(Context context, String fileName) {
            // MODE_PRIVATE keeps the file readable only by this app.
            mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }

        /**
         * The overload is chosen by the static type of the default: get(k, 0) reads an int, get(k,
         * 0L) a long, get(k, 0f) a float. If the stored value has another type, SharedPreferences
         * throws ClassCastException instead of returning the default.
         */
        public String get(String key, String defaultString) {
            return mSharedPreferences.getString(key, defaultString);
        }

        public boolean get(String key, boolean defaultBoolean) {
            return mSharedPreferences.getBoolean(key, defaultBoolean);
        }

        public float get(String key, float defaultFloat) {
            return mSharedPreferences.getFloat(key, defaultFloat);
        }

        public int get(String key, int defaultInt) {
            return mSharedPreferences.getInt(key, defaultInt);
        }

        public long get(String key, long defaultLong) {
            return mSharedPreferences.getLong(key, defaultLong);
        }

        /**
         * A null value deletes the key, so a later get(key, def) yields def. Only this overload
         * reports the commit result; the other writers ignore it.
         */
        public boolean put(String key, String value) {
            if (value == null) {
                return mSharedPreferences.edit().remove(key).commit();
            }
            return mSharedPreferences.edit().putString(key, value).commit();
        }

        public void put(String key, boolean value) {
            mSharedPreferences.edit().putBoolean(key, value).commit();
        }

        public void put(String key, float value) {
            mSharedPreferences.edit().putFloat(key, value).commit();
        }

        public void put(String key, long value) {
            mSharedPreferences.edit().putLong(key, value).commit();
        }

        public void put(String key, int value) {
            mSharedPreferences.edit().putInt(key, value).commit();
        }

        public void remove(String key) {
            mSharedPreferences.edit().remove(key).commit();
        }

        /**
         * Removes every key in the wrapped file at once, which for "COMMON" affects every caller
         * sharing it.
         */
        public void clear() {
            mSharedPreferences.edit().clear().commit();
        }
    }

    /**
     * Key names for SharedData get and put. The string values, not the field names, are what is
     * stored, so changing a value leaves data saved under the old one unread.
     */
    public static final String ENABLE_RECEIVE_TRANSLATION = "enable_receive_translation";
    public static final String RECEIVE_TRANSLATION_LANGUAGE = "receive_translation_language";
    public static final String BACKGROUND_RUN_PROMPT_TIME = "background_run_prompt_time";
    public static final String IS_LOGIN_FROM_MEMBER = "is_login_from_member";
    public static final String CLEAR_CACHE_REGULARLY = "clear_the_cache_regularly";
    public static final String CHANGE_NETWORK = "change_network";
    public static final String SWITCH_SERVER = "switch_server";
    public static final String RECORD_USER_DEVICE = "record_user_device";
    public static final String RECORD_BLUETOOTH_CONNECT_STATUS = "record_bluetooth_connect_status";
    public static final String SOFTWARE_SELF_START = "software_self_start";
    public static final String BIND_DEV_NAME = "bind_dev_name";
    public static final String BIND_EMPLOYEE_ID = "bind_employee_id";
    public static final String CURRENT_VERSION_NUMBER = "current_version_number";
    public static final String KEY_PRIVACY_AGREEMENT = "agreement_accepted";
    public static final String SAVE_LOGIN_EMAIL = "save_login_email";
    public static final String SEND_LANG_MODE_TYPE = "SEND_LANG_MODE_TYPE";
    public static final String LOGIN_TOKEN = "login_token";
    public static final String RONG_TOKEN = "rong_token";

    public static final String LAST_BIND_DEV_ID_KEY = "last_bind_dev_id";
    public static final String TRANS_RECEIVE_LAST_DES_INDEX_KEY = "trans_receive_last_des_index_key";
}
