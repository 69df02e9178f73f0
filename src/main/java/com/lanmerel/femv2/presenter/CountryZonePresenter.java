package com.lanmerel.femv2.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.utils.GetInitial;
import com.lanmerel.femv2.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data side of the country/zone picker: parses the zone list the server sends, keeps a copy of it
 * in the app's files folder, and filters it by the search text.
 *
 * The list is a JSON array of countries, or an object whose values are such arrays; each country
 * has countryCode (region code, e.g. "CN"), countryEn, countryCn and countryNo (dial code, e.g.
 * "86"). The result maps a section initial ("A" to "Z", then "#") to that section's countries,
 * taken from the name shown in the app's language.
 */
public class CountryZonePresenter {
    private static final String TAG = CountryZonePresenter.class.getSimpleName();
    private static final String FILE_NAME = "country_zone_list.json";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context mContext;

    public CountryZonePresenter(Context context) {
        mContext = context;
    }

    /**
     * Null for null, empty or unreadable text.
     */
    public Map<String, List<CountryZoneInfo>> initData(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<CountryZoneInfo> countries = new ArrayList<>();
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONArray) {
                addCountries((JSONArray) value, countries);
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    JSONArray array = object.optJSONArray(keys.next());
                    if (array != null) {
                        addCountries(array, countries);
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            Log.e(TAG, "initData: " + e.getMessage());
            return null;
        }
        if (countries.isEmpty()) {
            return null;
        }
        final boolean isChina = isChina(LanguageChange.getLanguageNO());
        Collections.sort(countries, new Comparator<CountryZoneInfo>() {
            @Override
            public int compare(CountryZoneInfo lhs, CountryZoneInfo rhs) {
                return nameOf(lhs, isChina).compareToIgnoreCase(nameOf(rhs, isChina));
            }
        });
        Map<String, List<CountryZoneInfo>> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // "#" goes after the letters.
                if (lhs.equals(rhs)) {
                    return 0;
                }
                if ("#".equals(lhs)) {
                    return 1;
                }
                if ("#".equals(rhs)) {
                    return -1;
                }
                return lhs.compareTo(rhs);
            }
        });
        for (CountryZoneInfo info : countries) {
            String section = String.valueOf(GetInitial.getGBKpy(nameOf(info, isChina), '#'));
            List<CountryZoneInfo> list = map.get(section);
            if (list == null) {
                list = new ArrayList<>();
                map.put(section, list);
            }
            list.add(info);
        }
        return map;
    }

    private void addCountries(JSONArray array, List<CountryZoneInfo> countries) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || TextUtils.isEmpty(JsonUtil.getString(item, "countryNo"))) {
                continue;
            }
            countries.add(new CountryZoneInfo(JsonUtil.getString(item, "countryCode"),
                    JsonUtil.getString(item, "countryEn"),
                    JsonUtil.getString(item, "countryCn"),
                    JsonUtil.getString(item, "countryNo")));
        }
    }

    /**
     * Keeps the countries whose shown name (Chinese for language number 1, English otherwise)
     * contains text, ignoring case, or whose region code or dial code starts with it ("+86" and
     * "86" both match 86). Empty text gives origin itself; sections left empty are dropped.
     */
    public Map<String, List<CountryZoneInfo>> filterData(String text, int languageNo,
                                                         Map<String, List<CountryZoneInfo>> origin) {
        if (origin == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return origin;
        }
        boolean isChina = isChina(languageNo);
        String key = text.trim().toLowerCase(Locale.ENGLISH);
        String number = key.startsWith("+") ? key.substring(1) : key;
        Map<String, List<CountryZoneInfo>> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<CountryZoneInfo>> entry : origin.entrySet()) {
            List<CountryZoneInfo> matches = new ArrayList<>();
            for (CountryZoneInfo info : entry.getValue()) {
                if (nameOf(info, isChina).toLowerCase(Locale.ENGLISH).contains(key)
                        || lower(info.getCountryCode()).startsWith(key)
                        || (!number.isEmpty() && lower(info.getCountryNo()).startsWith(number))) {
                    matches.add(info);
                }
            }
            if (!matches.isEmpty()) {
                result.put(entry.getKey(), matches);
            }
        }
        return result;
    }

    /**
     * Keeps the server's zone list text for the next opening of the picker.
     */
    public void saveFile(String json) {
        if (json == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(mContext.getFilesDir(), FILE_NAME));
            out.write(json.getBytes(UTF8));
        } catch (IOException e) {
            Log.e(TAG, "saveFile: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * The zone list text saved by saveFile, or null when there is none.
     */
    public String readCountryCodeListString() {
        File file = new File(mContext.getFilesDir(), FILE_NAME);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            Log.e(TAG, "readCountryCodeListString: " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    private static boolean isChina(int languageNo) {
        return languageNo == LanguageChange.LANGUAGE_NO_CHINA;
    }

    private static String nameOf(CountryZoneInfo info, boolean isChina) {
        String name = isChina ? info.getCountryCn() : info.getCountryEn();
        if (TextUtils.isEmpty(name)) {
            name = isChina ? info.getCountryEn() : info.getCountryCn();
        }
        return name == null ? "" : name;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ENGLISH);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
