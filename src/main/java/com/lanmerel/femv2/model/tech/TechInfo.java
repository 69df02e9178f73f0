package com.lanmerel.femv2.model.tech;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanmerel.femv2.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A technician's profile: identity plus the brands he is good at, the services he offers, his
 * service hours, a Base64 description and his relation to the logged-in user (1 waiting, 2
 * friend, 3 refused, 4 asked to be friend, -1 himself).
 *
 * The same reader is used for server replies (keys userId, nickName, icon, timeStart, timeEnd)
 * and for local database rows (keys id, nick_name, avatar, time_start, time_end).
 */
public class TechInfo extends BasicInfo {
    private List<Brand> brands;
    private List<Service> services;
    private String description;
    private String startTime;
    private String endTime;
    private int relation;

    public TechInfo(int userId, String nickName, String avatar) {
        super(userId, nickName, avatar);
    }

    /**
     * Builds a profile from a server reply or a database row. userId -1 takes the id from the
     * data; any other value is used as is. Returns null for null data.
     */
    public static TechInfo obtain(int userId, JSONObject data) {
        if (data == null) {
            return null;
        }
        int id = userId;
        if (id == -1) {
            id = data.has("userId") ? JsonUtil.getInt(data, "userId") : JsonUtil.getInt(data, "id");
        }
        TechInfo info = new TechInfo(id,
                firstString(data, "nickName", "nick_name"),
                firstString(data, "icon", "avatar"));
        info.setRelation(JsonUtil.getInt(data, "relation"));
        info.setDescription(firstString(data, "description", "desc"));
        info.setStartTime(firstString(data, "timeStart", "time_start"));
        info.setEndTime(firstString(data, "timeEnd", "time_end"));

        JSONArray brandArray = JsonUtil.getJSONArray(data, "brands");
        if (brandArray != null) {
            List<Brand> list = new ArrayList<>(brandArray.length());
            for (int i = 0; i < brandArray.length(); i++) {
                Brand brand = Brand.obtain(brandArray.optJSONObject(i));
                if (brand != null) {
                    list.add(brand);
                }
            }
            info.setBrands(list);
        }

        JSONArray serviceArray = JsonUtil.getJSONArray(data, "services");
        if (serviceArray == null) {
            serviceArray = JsonUtil.getJSONArray(data, "serves");
        }
        if (serviceArray != null) {
            List<Service> list = new ArrayList<>(serviceArray.length());
            for (int i = 0; i < serviceArray.length(); i++) {
                Service service = Service.obtain(serviceArray.optJSONObject(i));
                if (service != null) {
                    list.add(service);
                }
            }
            info.setServices(list);
        }
        return info;
    }

    /**
     * The first non-empty value among the keys, or null.
     */
    private static String firstString(JSONObject data, String... keys) {
        for (String key : keys) {
            String value = JsonUtil.getString(data, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * A car brand a technician is good at; logo is the file name of its picture on the server.
     * Id, name and their Parcel order come from Service; logo follows them.
     */
    public static class Brand extends Service {
        private String logo;

        public Brand(int id, String name, String logo) {
            super(id, name);
            this.logo = logo;
        }

        /**
         * Reads id, name and logo (server reply or database row). Returns null for null data or
         * data without a positive id.
         */
        public static Brand obtain(JSONObject data) {
            if (data == null || JsonUtil.getInt(data, "id") <= 0) {
                return null;
            }
            return new Brand(JsonUtil.getInt(data, "id"),
                    JsonUtil.getString(data, "name"),
                    JsonUtil.getString(data, "logo"));
        }

        protected Brand(Parcel in) {
            super(in);
            logo = in.readString();
        }

        public static final Creator<Brand> CREATOR = new Creator<Brand>() {
            @Override
            public Brand createFromParcel(Parcel in) {
                return new Brand(in);
            }

            @Override
            public Brand[] newArray(int size) {
                return new Brand[size];
            }
        };

        public String getLogo() {
            return logo;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(logo);
        }
    }

    /**
     * A service item a technician offers.
     */
    public static class Service implements Parcelable {
        private int id;
        private String name;

        public Service(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Reads id and name (server reply or database row). Returns null for null data or data
         * without a positive id.
         */
        public static Service obtain(JSONObject data) {
            if (data == null || JsonUtil.getInt(data, "id") <= 0) {
                return null;
            }
            return new Service(JsonUtil.getInt(data, "id"), JsonUtil.getString(data, "name"));
        }

        protected Service(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        public static final Creator<Service> CREATOR = new Creator<Service>() {
            @Override
            public Service createFromParcel(Parcel in) {
                return new Service(in);
            }

            @Override
            public Service[] newArray(int size) {
                return new Service[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }
    }
}
