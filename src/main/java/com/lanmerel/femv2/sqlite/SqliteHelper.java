/*
 * Keeps an app's local SQLite store of login history, users, roles, relations, groups and member
 * status, adept and service lists, translation data and push messages, and returns query results
 * as org.json arrays and objects. Each public method builds a where clause and an argument array
 * and hands them to a few private helpers. select turns cursor rows into JSONObjects,
 * insertOrUpdate and insert call selectCount first to choose between updating, inserting or
 * skipping, and update and delete wrap the SQLiteDatabase calls. These helpers catch their
 * exceptions and answer -1 or null instead of throwing. Each constructor stores itself as the
 * shared instance, and the first database access triggers onCreate or onUpgrade, which build the
 * tables named in Tables.TABLE_LIST through checkTable.
 */
package com.lanmerel.femv2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import com.lanmerel.femv2.utils.DatetimeUtils;
import com.lanmerel.femv2.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteHelper extends SQLiteOpenHelper implements IDBFunctions {

    private static final String TAG = "SqliteHelper";

    /**
     * Set by every constructor through the private init, so it holds the most recently built
     * helper; getInstance returns null until one has been built.
     */
    private static SqliteHelper mInstance;

    /**
     * Guard for checkTablesForExist: once true, later calls on this instance do nothing, so the
     * tables are checked at most once per helper.
     */
    private boolean isCheck = false;

    /**
     * Passes the arguments to SQLiteOpenHelper, then registers this object as the shared instance.
     * The database file is not opened until getReadableDatabase or getWritableDatabase is first
     * called.
     */
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        init(context, name, factory, version, null);
    }

    /**
     * Same as the four-argument constructor, with an error handler that SQLiteOpenHelper uses when
     * it detects database corruption.
     */
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        init(context, name, factory, version, errorHandler);
    }

    public static SqliteHelper getInstance() {
        return mInstance;
    }

    /**
     * Builds the helper for the default name and version from ConstDef. The new object is kept
     * only through mInstance, which the constructor sets.
     */
    public static void init(Context context) {
        init(context, ConstDef.DEF_NAME, ConstDef.CURRENT_VERSION);
    }

    /**
     * The created object is not returned, so callers reach it through getInstance. A null cursor
     * factory and a null error handler are passed on.
     */
    public static void init(Context context, String dbName, int version) {
        new SqliteHelper(context, dbName, null, version, null);
    }

    /**
     * Only stores this in mInstance; the other parameters are not read here.
     */
    private void init(Context context,
                      String name,
                      SQLiteDatabase.CursorFactory factory,
                      int version,
                      DatabaseErrorHandler errorHandler) {
        Log.e(TAG, "SqliteHelper init");
        SqliteHelper.mInstance = this;
    }

    // ============================================
    // override methods
    // ============================================

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this when the database is first created, during the first
        // getReadableDatabase or getWritableDatabase call; it builds every table in
        // Tables.TABLE_LIST.
        Log.e(TAG, "onCreate");
        checkTablesForExist(db);
    }

    /**
     * Acts only when the target version is 15 or higher; for lower targets the schema is left
     * unchanged. Both branches drop tables and then rebuild them empty, so dropped tables lose all
     * their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion >= 15) {
            // From version 14, only the tables listed in Tables.TABLE_LIST are dropped. From any
            // other old version, every table found in sqlite_master is dropped, whatever its name.
            if (14 == oldVersion) {
                String[] tables = Tables.TABLE_LIST;
                dropTables(db, tables);
                checkTablesForExist(db);
            } else {
                List<String> tbList = getExistTableList(db);
                if (tbList != null && tbList.size() > 0) {
                    // getExistTableList returns a List, but dropTables takes an array, so the
                    // names are copied over.
                    String[] tbs = new String[tbList.size()];
                    for (int i = 0; i < tbList.size(); i++) {
                        tbs[i] = tbList.get(i);
                    }
                    dropTables(db, tbs);
                }
                // Runs after the drops so that the tables come back empty, built from the current
                // create statements.
                checkTablesForExist(db);
            }
        }
    }

    /**
     * Walks Tables.TABLE_LIST and lets checkTable run each create statement. checkTable catches
     * SQLException itself, so a failure on one table still lets the rest be created. The outer
     * catch handles any other exception and ends the loop at that table.
     */
    private void checkTablesForExist(SQLiteDatabase db) {
        if (!isCheck) {
            // Set before the loop, so a pass that fails is not retried on this instance.
            isCheck = true;
            try {
                for (String item : Tables.TABLE_LIST) {
                    checkTable(db, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debug output only: logs the number of tables and their names, separated by tabs. Nothing is
     * returned, and errors are logged rather than thrown.
     */
    @Override
    public void showTableList() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select name from sqlite_master where type='table'";
            cursor = db.rawQuery(sql, null);
            Log.e(TAG, "------------------List tables------------------");
            Log.e(TAG, "Tables: " + cursor.getCount());
            StringBuilder result = new StringBuilder();
            while (cursor.moveToNext()) {
                result.append(cursor.getString(0)).append('\t');
            }
            cursor.close();
            Log.e(TAG, result.toString());
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void showTableData(String tableName) {
        showTableData(tableName, null, null);
    }

    /**
     * Logs the column names, then every row with cells separated by tabs. The where text is placed
     * verbatim after the table name, so it must include its own keyword, for example "where id=?"
     * with args {"5"}. It is used only when both whereClause and whereArgs are non-null; otherwise
     * the whole table is dumped.
     */
    @Override
    public void showTableData(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getReadableDatabase();
        Log.e(TAG, String.format("------------------%s------------------", tableName));
        Cursor cursor = null;
        try {
            if (whereClause != null && whereArgs != null) {
                cursor = db.rawQuery(String.format("select * from %s %s", tableName, whereClause),
                        whereArgs);
            } else {
                cursor = db.rawQuery(String.format("select * from %s", tableName), null);
            }
            String[] columns = cursor.getColumnNames();
            StringBuilder temp = new StringBuilder();
            for (String item : columns) {
                temp.append(item).append('\t');
            }
            Log.e(TAG, temp.toString());
            // The header buffer is reused for the rows, so it is emptied after being logged.
            if (temp.length() > 0)
                temp.delete(0, temp.length());
            Log.e(TAG, "rows:" + cursor.getCount());
            int type = -1;
            while (cursor.moveToNext()) {
                for (String item : columns) {
                    int index = cursor.getColumnIndex(item);
                    type = cursor.getType(index);
                    switch (type) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            temp.append(cursor.getInt(index));
                            break;

                        case Cursor.FIELD_TYPE_FLOAT:
                            temp.append(cursor.getFloat(index));
                            break;

                        case Cursor.FIELD_TYPE_STRING:
                            temp.append(cursor.getString(index));
                            break;

                        // Blob and null cells print as an empty field, and only the tab added
                        // after the switch marks their place.
                        case Cursor.FIELD_TYPE_BLOB:

                            break;

                        case Cursor.FIELD_TYPE_NULL:

                            break;

                        default:
                            temp.append("");
                            break;
                    }
                    temp.append('\t');
                }
                temp.append('\n');
            }
            Log.e(TAG, temp.toString());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With a null db the writable database is fetched here; onUpgrade passes the db it was handed.
     * All drops share one try, so the first statement that throws, for example on a table that
     * does not exist, stops the drops that follow.
     */
    @Override
    public void dropTables(SQLiteDatabase db, String[] tables) {
        try {
            if (db == null) {
                db = getWritableDatabase();
            }
            String sql;
            for (String item : tables) {
                sql = String.format("drop table %s", item);
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login history keyed by zone plus account. If that pair exists, the row gets type, password,
     * id, unionId, roleIds and a fresh modify_dt; otherwise a row is inserted with those values
     * plus zone, country, regionCode and account. So country and regionCode are written only when
     * the row is first created. Returns the updated row count or the new row id, and -1 on
     * failure.
     */
    @Override
    public long insertLoginInfo(int type, int zone, String country, String regionCode,
                                String account, String password, String unionId, String roleIds, int id) {
        // 组织值
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();
        values.put("type", type);
        values.put("password", password);
        values.put("id", id);
        values.put("unionId", unionId);
        values.put("roleIds", roleIds);

        where.put("zone", zone);
        where.put("country", country);
        where.put("regionCode", regionCode);
        where.put("account", account);
        return insertOrUpdate("login_info", values, where,
                String.format("%s=? and %s=?", "zone", "account"),
                new String[]{String.valueOf(zone), account});
    }

    /**
     * Lists saved logins without credentials, newest modify_dt first; the built query is "select
     * zone,country,regionCode,account from login_info  order by modify_dt DESC;".
     */
    @Override
    public JSONArray getLoginInfoList() {
        return select("login_info",
                null, null,
                new String[]{
                        "zone", "country",
                        "regionCode", "account"},
                "modify_dt", "DESC");
    }

    /**
     * Looks up by the stored id column. Returns the first match, an empty object when nothing
     * matches, or null when the query failed.
     */
    @Override
    public JSONObject getLoginInfo(int id) {
        return returnArrayToObject(select("login_info",
                String.format("%s=?", "id"), new String[]{String.valueOf(id)},
                new String[]{"type", "zone", "country",
                        "account", "password",
                        "roleIds"}));
    }

    /**
     * One role per id in user_role: an existing row gets the new role, otherwise id and role are
     * inserted.
     */
    @Override
    public long insertRole(int id, int role) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();
        values.put("role", role);
        where.put("id", id);
        return insertOrUpdate("user_role", values, where,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * Reads the role column of the row for this id; returnArrayToInt supplies the fallback when
     * there is no row.
     */
    @Override
    public int getRole(int id) {
        return returnArrayToInt(
                select("user_role", String.format("%s=?", "id"),
                        new String[]{String.valueOf(id)}, null), "role");
    }

    /**
     * The result is an array of objects that each hold only id, for example [{"id":7},{"id":9}].
     */
    @Override
    public JSONArray getUserIdByRole(int role) {
        String sql = String.format("select %s from %s where %s=?;",
                "id", "user_role", "role");
        return select(sql, new String[]{String.valueOf(role)});
    }

    /**
     * Replaces the set of ids holding this role. Rows with this role whose id is not in userIds
     * are deleted first. With an empty or null userIds the list is empty, and SQLite's "not in ()"
     * is true for every row, so all holders of the role are removed.
     */
    @Override
    public int synRoles(int role, int[] userIds) {
        // Role 3 with ids [7,8] builds "role=? and id not in(7,8)", bound to "3".
        delete("user_role",
                String.format("%s=? and %s not in(%s)", "role", "id",
                        array2string(userIds)), new String[]{String.valueOf(role)});
        // Only roles above 1 are assigned here. For each id with a different current role: no row
        // (INVALIDATE_VALUE) gets this role, a role above 1 is reset to 0, and 0 or 1 is left alone. Example:
        // role 3 with ids 7 (no row), 8 (role 2) and 9 (role 1) gives 7→3, 8→0, 9 unchanged.
        if (userIds != null && userIds.length > 0 && role > 1) {
            int exist;
            for (int i = 0; i < userIds.length; i++) {
                exist = getRole(userIds[i]);
                if (exist != role) {
                    if (ConstDef.INVALIDATE_VALUE == exist) {
                        exist = role;
                    } else if (exist > 1) {
                        exist = 0;
                    } else {
                        continue;
                    }
                    insertRole(userIds[i], exist);
                }
            }
        }
        // Returns 0 whatever the delete and inserts did.
        return 0;
    }

    /**
     * Upsert keyed by id. A null account is left out of the values, so an update keeps the stored
     * account and an insert leaves it unset. nickName and avatar are always written, even when
     * null.
     */
    @Override
    public long insertUserInfo(int id, String account, String nickName, String avatar) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();
        if (account != null) {
            values.put("account", account);
        }
        values.put("nick_name", nickName);
        values.put("avatar", avatar);

        where.put("id", id);
        return insertOrUpdate("user_info", values, where,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * Passes a null account so that the stored one is kept when only the display fields change.
     */
    @Override
    public long insertUserInfo(int id, String nickName, String avatar) {
        return insertUserInfo(id, null, nickName, avatar);
    }

    /**
     * Changes only the password of the login_info row whose id column matches; update also stamps
     * modify_dt. Returns the rows changed or -1.
     */
    @Override
    public int updateLoginPassword(int id, String pwd) {
        ContentValues values = new ContentValues();
        values.put("password", pwd);
        return update("login_info", values,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * Overwrites every profile field of an existing user row. No row is created when the id is
     * missing, and the result is the number of rows changed, or -1.
     */
    @Override
    public long updateUserInfo(int id, String nickName, String avatar, String realName, int sex,
                               String contact, String email, String company, String address, int zone) {
        ContentValues values = new ContentValues();
        values.put("nick_name", nickName);
        values.put("avatar", avatar);
        values.put("real_name", realName);
        values.put("sex", sex);
        values.put("contact", contact);
        values.put("email", email);
        values.put("company", company);
        values.put("address", address);

        // A negative zone keeps the stored value; 0 and above are written.
        if (zone > -1) {
            values.put("zone", zone);
        }

        return update("user_info", values,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * Single-column update. value must be a String or an Integer; any other type returns -1
     * without touching the database.
     */
    @Override
    public int updateUserInfo(int id, String key, Object value) {
        return update("user_info", key, value,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * Both overloads go through getUserInfo(column, value): the first matching row, an empty
     * object when none matches, or null on query failure.
     */
    @Override
    public JSONObject getUserInfo(int id) {
        return getUserInfo("id", String.valueOf(id));
    }

    @Override
    public JSONObject getUserInfo(String account) {
        return getUserInfo("account", account);
    }

    /**
     * Returns id, nick_name and avatar of each user whose id appears in user_role with this role.
     * A role row without a matching user_info row adds nothing to the result.
     */
    @Override
    public JSONArray getUserInfoList(int role) {
        String sql = String.format("select U.%s, U.%s, U.%s from %s as U "
                        + "where U.%s in(select A.%s from %s as A where A.%s=?)", "id",
                "nick_name", "avatar",
                "user_info", "id",
                "id", "user_role", "role");
        return select(sql, new String[]{String.valueOf(role)});
    }

    /**
     * Users that this id points to through user_relation rows with relation 2 (this user in id_a,
     * the other in id_b); returns id, nick_name, account and avatar.
     */
    @Override
    public JSONArray getFriendList(int id) {
        return select("user_info",
                String.format("%s in (select %s from %s where %s=? and %s=?)", "id",
                        "id_b", "user_relation", "id_a",
                        "relation"),
                new String[]{String.valueOf(id), String.valueOf(2)},
                new String[]{"id", "nick_name", "account",
                        "avatar"});
    }

    /**
     * Joins user_info A with user_relation B. A must be the id_b of a relation from this id with
     * relation 1, 3 or 4, and B is that same row (B.id_a = id, B.id_b = A.id), which supplies the
     * relation column beside A's id, nick_name and avatar. The id is bound twice: once for the
     * subquery and once for B.id_a.
     */
    @Override
    public JSONArray getMakeFriendList(int id) {
        String sql = String.format("select A.%s, A.%s, A.%s, B.%s from %s as A, %s as B where "
                        + "A.%s in(select C.%s from %s as C where C.%s=? and C.%s in(%s)) "
                        + "and A.%s=B.%s and B.%s =?;",
                "id", "nick_name", "avatar",
                "relation", "user_info", "user_relation",
                "id", "id_b", "user_relation",
                "id_a", "relation",
                array2string(new int[]{1, 3, 4}),
                "id", "id_b", "id_a");
        return select(sql, new String[]{String.valueOf(id), String.valueOf(id)});
    }

    /**
     * One row per ordered pair (idA, idB): the relation is updated if the pair exists, otherwise
     * inserted. The reverse pair (idB, idA) is a separate row.
     */
    @Override
    public long insertUserRelation(int idA, int idB, int type) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();
        values.put("relation", type);

        where.put("id_a", idA);
        where.put("id_b", idB);
        return insertOrUpdate("user_relation", values, where,
                String.format("%s=? and %s=?", "id_a", "id_b"),
                new String[]{String.valueOf(idA), String.valueOf(idB)});
    }

    /**
     * The relation value stored for the pair, or the returnArrayToInt fallback when there is no
     * row.
     */
    @Override
    public int getUserRelation(int idA, int idB) {
        JSONArray result = select("user_relation",
                String.format("%s=? and %s=?", "id_a", "id_b"),
                new String[]{String.valueOf(idA), String.valueOf(idB)},
                new String[]{"relation"});
        return returnArrayToInt(result, "relation");
    }

    /**
     * Keeps only the listed friends by deleting this user's relation 2 rows whose id_b is not in
     * friends. For friends [5,8] the clause is "id_a=? and id_b not in(5,8) and relation=?". An
     * empty list gives "not in()", which SQLite treats as true, so every relation 2 row of this
     * user is deleted.
     */
    @Override
    public long resetFriends(int id, List<Integer> friends) {
        StringBuilder sb = new StringBuilder("");
        if (friends.size() > 0) {
            sb.append(friends.get(0));
        }
        for (int i = 1; i < friends.size(); i++) {
            sb.append(",").append(friends.get(i));
        }
        return delete("user_relation",
                String.format("%s=? and %s not in(%s) and %s=?", "id_a",
                        "id_b", sb.toString(), "relation"),
                new String[]{String.valueOf(id), String.valueOf(2)});
    }

    /**
     * Makes the map the full set of relations for this user. It first upserts each (id, key) row
     * with the mapped value, then deletes this user's rows whose id_b is not a key, unless their
     * relation is 0 or 2. Example: {3→1, 4→4} upserts rows for 3 and 4, then deletes a row for 6
     * with relation 3 but keeps a row for 7 with relation 2. Returns the delete count, or -1 if an
     * exception escapes.
     */
    @Override
    public long resetRelation(int id, SparseIntArray relations) {
        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < relations.size(); i++) {
                // 清空缓存
                values.clear();
                values.put("relation", relations.get(relations.keyAt(i)));
                insertUserRelation(id, relations.keyAt(i), relations.get(relations.keyAt(i)));
            }
            StringBuilder sb = new StringBuilder();
            // Builds the comma list of keys. With no keys, "not in()" is true for every row, so
            // all of this user's rows outside relations 0 and 2 are deleted.
            if (relations.size() > 0) {
                sb.append(relations.keyAt(0));
            }
            for (int i = 1; i < relations.size(); i++) {
                sb.append(",").append(relations.keyAt(i));
            }
            return delete("user_relation",
                    String.format("%s=? and %s not in(%s) and %s not in(%s)",
                            "id_a", "id_b", sb.toString(),
                            "relation", "0, 2"),
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Catalog row keyed by id: name and logo are updated, or for a new id inserted together with
     * the id.
     */
    @Override
    public long insertAdept(int id, String name, String logo) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();
        values.put("name", name);
        values.put("logo", logo);

        where.put("id", id);
        return insertOrUpdate("adept", values, where,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * Same as insertAdept for the service table, with a name only.
     */
    @Override
    public long insertService(int id, String name) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();
        values.put("name", name);
        where.put("id", id);
        return insertOrUpdate("service", values, where,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * Deletes every adept whose id is not in the array; an empty or null array deletes them all,
     * because "not in()" matches every row.
     */
    @Override
    public long synAdepts(int[] id) {
        return synAdeptOrServices("adept", id);
    }

    @Override
    public long synServices(int[] id) {
        return synAdeptOrServices("service", id);
    }

    /**
     * Rules as in getAdeptServiceList; the service variant below differs only in the table.
     */
    @Override
    public JSONArray getAdeptsList(int[] ignores) {
        return getAdeptServiceList("adept", ignores);
    }

    @Override
    public JSONArray getServicesList(int[] ignores) {
        return getAdeptServiceList("service", ignores);
    }

    /**
     * Adds the (id, adeptId) link rows that do not exist yet. Existing links stay and none are
     * removed. Returns the number of rows added, or -1 for a null array.
     */
    @Override
    public long insertAndSynUserAdepts(int id, int[] adeptIds) {
        return insertAndSynUserAdeptServices("user_adept", id, adeptIds);
    }

    @Override
    public long insertAndSynUserServices(int id, int[] serverIds) {
        return insertAndSynUserAdeptServices("user_service", id, serverIds);
    }

    /**
     * Every user_adept row whose id_a is this user, with all columns.
     */
    @Override
    public JSONArray getUserAdeptsList(int id) {
        return select("user_adept",
                String.format("%s=?", "id_a"),
                new String[]{String.valueOf(id)}, null);
    }

    @Override
    public JSONArray getUserServicesList(int id) {
        return select("user_service",
                String.format("%s=?", "id_a"),
                new String[]{String.valueOf(id)}, null);
    }

    /**
     * Service time row keyed by id, holding start, end and description; updated in place when the
     * id exists, otherwise inserted.
     */
    @Override
    public long insertUserServiceInfo(int id, String start, String end, String desc) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();

        values.put("time_start", start);
        values.put("time_end", end);
        values.put("description", desc);

        where.put("id", id);
        return insertOrUpdate("service_time", values, where,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * key names the column to set, so it must be a service_time column; the update also stamps
     * modify_dt.
     */
    @Override
    public int updateUserServiceInfo(int id, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);

        return update("service_time", values,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * First row for the id, an empty object when there is none, or null when the query failed.
     */
    @Override
    public JSONObject getUserServiceInfo(int id) {
        JSONArray result = select("service_time",
                String.format("%s=?", "id"), new String[]{String.valueOf(id)}, null);
        return returnArrayToObject(result);
    }

    /**
     * Keyed by id_a. ownerId is stored in id_b, groupName in nick_name, portraitUri in avatar, and
     * memberCount in count.
     */
    @Override
    public long insertGroupInfo(int groupId, int ownerId, String groupName, String portraitUri, int memberCount) {
        ContentValues values = new ContentValues();
        values.put("id_b", ownerId);
        values.put("nick_name", groupName);
        values.put("avatar", portraitUri);
        values.put("count", memberCount);
        ContentValues where = new ContentValues();
        where.put("id_a", groupId);
        return insertOrUpdate("group_info", values, where,
                String.format("%s=?", "id_a"),
                new String[]{String.valueOf(groupId)});
    }

    /**
     * Reads by id_a, the column that insertGroupInfo(int, ...) keys on. All columns are returned,
     * so the owner comes back as id_b and the name as nick_name.
     */
    @Override
    public JSONObject getGroupInfo(int id) {
        JSONArray result = select("group_info",
                String.format("%s=?", "id_a"),
                new String[]{String.valueOf(id)}, null);
        return returnArrayToObject(result);
    }

    /**
     * Second group store in new_group_info, keyed by a string id. It uses the four-argument
     * insertOrUpdate, which neither stamps modify_dt nor merges a where set, so the id goes into
     * values itself; an update therefore rewrites the id with the same value.
     */
    @Override
    public long insertGroupInfo(String groupId, String name, String portraitUri) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("portraitUri", portraitUri);
        values.put("id", groupId);

        return insertOrUpdate("new_group_info", values,
                String.format("%s=?", "id"),
                new String[]{groupId});
    }

    @Override
    public JSONObject getGroupInfo(String groupId) {
        JSONArray result = select("new_group_info",
                String.format("%s=?", "id"),
                new String[]{groupId}, null);
        return returnArrayToObject(result);
    }

    /**
     * Returns every group_info row. When isAdded is true, each row also gets group_add_state: 1 if
     * group_member holds (group, userId), otherwise 0. If any row cannot be read as an object, the
     * whole result is null.
     */
    @Override
    public JSONArray getGroupInfoList(boolean isAdded, int userId) {
        JSONArray groupInfos = select("group_info", null, null, null);
        if (groupInfos == null) {
            return null;
        }
        JSONObject temp;
        for (int i = 0; i < groupInfos.length(); i++) {
            try {
                temp = (JSONObject) groupInfos.get(i);
                // id_a is read as an int and turned back into text so it can be bound as a query
                // argument.
                String groupId = String.valueOf(JsonUtil.getInt(temp, "id_a"));
                if (isAdded) {
                    temp.put("group_add_state",
                            isRecordExist("group_member", String.format("%s=? and %s=?",
                                            "id_a", "id_b"),
                                    new String[]{groupId, String.valueOf(userId)}) ? 1 : 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return groupInfos;
    }

    /**
     * Every group_info row for a group that lists userId as a member in group_member.
     */
    @Override
    public JSONArray getAddedGroupInfoList(int userId) {
        String sql = String.format("select * from %s where %s in(select %s from %s where %s=?);",
                "group_info", "id_a",
                "id_a", "group_member", "id_b");
        return select(sql, new String[]{String.valueOf(userId)});
    }

    /**
     * id, nick_name and avatar of the users listed as members (id_b) of group id_a = id in
     * group_member; members without a user_info row are left out.
     */
    @Override
    public JSONArray getGroupMembers(int id) {
        String sql = String.format("select U.%s, U.%s, U.%s from %s as U "
                        + "where U.%s in(select G.%s from %s as G where G.%s=?)", "id",
                "nick_name", "avatar", "user_info",
                "id", "id_b", "group_member",
                "id_a");
        return select(sql, new String[]{String.valueOf(id)});
    }

    /**
     * The role variant also joins user_role, so unlike the plain variant it drops any member
     * without a user_role row.
     */
    @Override
    public JSONArray getGroupMembers(int id, boolean isWithRole) {
        if (!isWithRole) {
            return getGroupMembers(id);
        }
        String sql = String.format("select U.%s, U.%s, U.%s, R.%s from %s as U, %s as R "
                        + "where U.%s in(select G.%s from %s as G where G.%s=?) and R.%s=U.%s", "id",
                "nick_name", "avatar", "role",
                "user_info", "user_role", "id",
                "id_b", "group_member", "id_a",
                "id", "id");
        return select(sql, new String[]{String.valueOf(id)});
    }

    /**
     * Adds (id, member) rows to group_member, skips pairs that are already present, and returns
     * how many were added. Existing pairs and failed inserts are not counted.
     */
    @Override
    public long insertGroupMembers(int id, int[] members) {

        if (members == null || members.length < 1) {
            return 0;
        }

        int count = 0;
        ContentValues values = new ContentValues();
        // values is reused across the loop: id_a stays fixed and id_b is overwritten for each
        // member.
        values.put("id_a", id);

        for (int member : members) {
            values.put("id_b", member);
            if (insert("group_member", values,
                    String.format("%s=? and %s=?", "id_a",
                            "id_b"),
                    new String[]{String.valueOf(id), String.valueOf(member)}) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Single-column update on group_info, matched by id_a. value must be a String or an Integer,
     * and modify_dt is stamped.
     */
    @Override
    public int updateGroupInfo(int id, String key, Object value) {
        return update("group_info", key, value,
                String.format("%s=?", "id_a"), new String[]{String.valueOf(id)});
    }

    /**
     * Removes the listed members from group id. An empty or null list returns 0 without running a
     * query, so this never clears a whole group.
     */
    @Override
    public int deleteGroupMembers(int id, int[] userIds) {
        if (userIds == null || userIds.length < 1) {
            return 0;
        }
        return delete("group_member",
                String.format("%s=? and %s in(%s)", "id_a", "id_b",
                        array2string(userIds)), new String[]{String.valueOf(id)});
    }

    /**
     * Treats groupIds as the full set of groups to keep. group_info rows for any other group are
     * deleted, and only if some were deleted are the group_member and then the group_member_status
     * rows of other groups removed. Returns the count of the last delete that ran: keeping [1,2]
     * and removing group 3 returns the status rows deleted, not the number of groups.
     */
    @Override
    public int deleteGroupInfo(int[] groupIds) {

        if (groupIds == null || groupIds.length < 1) {
            return 0;
        }

        int result = delete("group_info",
                String.format("%s not in(%s)", "id_a", array2string(groupIds)), null);
        if (result > 0) {
            result = delete("group_member",
                    String.format("%s not in(%s)", "id_a", array2string(groupIds)), null);
            if (result > -1) {
                result = delete("group_member_status",
                        String.format("%s not in(%s)", "id_a",
                                array2string(groupIds)), null);
            }
        }
        return result;
    }


    /**
     * Sets banned to 1 or 0 for the listed members of group id, through groupMemberStatus.
     */
    @Override
    public int bannedGroupMembers(int id, int[] userId, boolean banned) {
        return groupMemberStatus("banned", id, userId, banned);
    }

    @Override
    public int confinementGroupMembers(int id, int[] userId, boolean confined) {
        return groupMemberStatus("confinement", id, userId, confined);
    }

    /**
     * Status row for (group, user): null on query failure, an empty object when the user has no
     * row, otherwise the full row.
     */
    @Override
    public JSONObject getGroupMemberLimitStatus(int id, int userId) {
        JSONArray temp = select("group_member_status",
                String.format("%s=? and %s=?", "id_a",
                        "id_b"),
                new String[]{String.valueOf(id), String.valueOf(userId)}, null);
        if (temp == null) {
            return null;
        }
        if (temp.length() < 1) {
            return new JSONObject();
        }
        try {
            return (JSONObject) temp.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes this group's status rows for anyone not in members. An empty or null array matches
     * every row of the group through "not in()".
     */
    @Override
    public int limitGroupMembersSyn(int id, int[] members) {
        return delete("group_member_status",
                String.format("%s=? and %s not in(%s)", "id_a",
                        "id_b", array2string(members)),
                new String[]{String.valueOf(id)});
    }

    /**
     * Members of group id whose status has banned or confinement above 0. They are joined to
     * user_info for id, nick_name and avatar, and to the group's own status row S for banned and
     * confinement. The id is bound for the subquery and again for S.id_a.
     */
    @Override
    public JSONArray getMemberLimitList(int id) {
        String sql = String.format("select U.%s, U.%s, U.%s, S.%s, S.%s from %s as U, %s as S where "
                        + "U.%s in(select %s from %s where %s=? and (%s>0 or %s>0)) and "
                        + "S.%s=U.%s and S.%s=?",
                "id", "nick_name", "avatar",
                "banned", "confinement",
                "user_info", "group_member_status", "id",
                "id_b", "group_member_status",
                "id_a", "banned",
                "confinement", "id_b",
                "id", "id_a");
        return select(sql, new String[]{String.valueOf(id), String.valueOf(id)});
    }

    /**
     * Per-id flag row: updates flag when the id exists, otherwise inserts id and flag.
     */
    @Override
    public long insertFastTrans(int id, int type) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();
        values.put("flag", type);
        where.put("id", id);
        return insertOrUpdate("fast_trans", values, where,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * The flag of the row for id, or the returnArrayToInt fallback when there is none.
     */
    @Override
    public int getFastTransFlag(int id) {
        return returnArrayToInt(select("fast_trans",
                String.format("%s=?", "id"), new String[]{String.valueOf(id)}, null),
                "flag");
    }

    /**
     * Deletes the rows whose id is in the array. An empty or null array yields "in()" and deletes
     * nothing.
     */
    @Override
    public int deleteFastTrans(int[] ids) {
        return delete("fast_trans",
                String.format("%s in(%s)", "id", array2string(ids)), null);
    }

    /**
     * Row keyed by the numeric id, with msg_uid stored as a plain column; getTransInfo looks rows
     * up by msg_uid instead.
     */
    @Override
    public long insertTransInfo(int id, String uid, int type, String lang, String text) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();
        values.put("flag", type);
        values.put("lang", lang);
        values.put("msg_uid", uid);
        values.put("result", text);

        where.put("id", id);
        return insertOrUpdate("trans_info", values, where,
                String.format("%s=?", "id"),
                new String[]{String.valueOf(id)});
    }

    /**
     * Returns flag, lang and result of the first row with this msg_uid: an empty object if none,
     * null on query failure.
     */
    @Override
    public JSONObject getTransInfo(String uid) {
        JSONArray temp = select("trans_info",
                String.format("%s=?", "msg_uid"),
                new String[]{uid}, new String[]{
                        "flag", "lang",
                        "result"});
        return returnArrayToObject(temp);
    }

    @Override
    public int deleteTransInfo(int[] ids) {
        return delete("trans_info",
                String.format("%s in(%s)", "id", array2string(ids)), null);
    }

    /**
     * Upsert keyed by a text id. The id is put into where, so it is written only when a new row is
     * inserted.
     */
    @Override
    public long insertTransSettingsInfo(String id, String receiveLang, int flag, String from,
                                        String to, String mode) {
        ContentValues values = new ContentValues();
        ContentValues where = new ContentValues();

        values.put("flag", flag);
        values.put("receive_lang", receiveLang);
        values.put("from_lang", from);
        values.put("to_lang", to);
        values.put("send_mode", mode);

        where.put("id", id);
        return insertOrUpdate("user_trans_settings_info", values, where,
                String.format("%s=?", "id"), new String[]{String.valueOf(id)});
    }

    /**
     * The six listed columns of the first matching row: an empty object when there is none, null
     * on failure.
     */
    @Override
    public JSONObject getTransSettingsInfo(String id) {
        JSONArray temp = select("user_trans_settings_info",
                String.format("%s=?", "id"),
                new String[]{id},
                new String[]{
                        "id",
                        "flag",
                        "receive_lang",
                        "from_lang",
                        "to_lang",
                        "send_mode"
                });
        return returnArrayToObject(temp);
    }

    /**
     * Unlike the int-array deletes, these ids are bound as arguments: three ids give "id
     * in(?,?,?)" with the ids as args. With no ids the clause is "id in()" with null args, which
     * deletes nothing.
     */
    @Override
    public int deleteTransSettingsInfo(String[] id) {
        int count = id != null ? id.length : 0;
        return delete("user_trans_settings_info",
                String.format("%s in(%s)", "id", placeholders(count)),
                count > 0 ? id : null);
    }

    /**
     * Sets one status column, named by type, to 1 or 0 for the listed users in group id. When
     * setting it to 1, users without a status row get one inserted, so the flag can be set before
     * any row exists; clearing never inserts. Returns rows updated plus rows inserted. Example:
     * banning [4,5] when only 4 has a row updates 1, inserts 5, and returns 2.
     */
    public int groupMemberStatus(String type, int id, int[] ignores, boolean banned) {
        ContentValues values = new ContentValues();
        values.put(type, banned ? 1 : 0);

        // Touches existing rows only; comparing the count with the number of ids shows whether
        // some users lack a row.
        int result = update("group_member_status", values,
                String.format("%s=? and %s in(%s)", "id_a",
                        "id_b", array2string(ignores)),
                new String[]{String.valueOf(id)});

        int count = 0;
        // insert returns 0 for rows already present, so they are not counted again, and in the
        // example above 4 is not counted twice.
        if (banned && result != ignores.length) {
            String whereClause = String.format("%s=? and %s=?", "id_a",
                    "id_b");
            // Rows missing from the update are inserted with the same status values
            for (int userId : ignores) {
                // values still holds the status flag and the modify_dt that update added to it, so
                // the new rows carry both.
                values.put("id_a", id);
                values.put("id_b", userId);
                if (insert("group_member_status", values, whereClause,
                        new String[]{String.valueOf(id), String.valueOf(userId)}) > 0) {
                    count++;
                }
            }
        }
        return result + count;
    }

    // ========================================
    // Private methods
    // ========================================
    private JSONObject returnArrayToObject(JSONArray result) {
        // Turns a select result into one object: null for a failed query, an empty object for no
        // rows, otherwise the first row. Later rows are ignored.
        if (result == null) {
            return null;
        }
        if (result.length() > 0) {
            try {
                return (JSONObject) result.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return new JSONObject();
        }
        return null;
    }

    /**
     * ConstDef.INVALIDATE_VALUE when the query failed, matched no row, or the first row could not be read.
     */
    private int returnArrayToInt(JSONArray result, String key) {
        if (result == null) {
            return ConstDef.INVALIDATE_VALUE;
        }
        if (result.length() > 0) {
            try {
                return JsonUtil.getInt((JSONObject) result.get(0), key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return ConstDef.INVALIDATE_VALUE;
        }
        return ConstDef.INVALIDATE_VALUE;
    }

    /**
     * The same values object carries id_a throughout. insert returns 0 for an existing pair and -1
     * on failure, and only positive row ids are counted.
     */
    private long insertAndSynUserAdeptServices(String tablename, int userId, int[] adeptOrServerId) {
        if (adeptOrServerId == null) {
            return -1;
        }
        int count = 0;
        ContentValues values = new ContentValues();
        values.put("id_a", userId);

        String whereClause;
        whereClause = String.format("%s=? and %s=?", "id_a", "id_b");

        for (int item : adeptOrServerId) {
            values.put("id_b", item);
            if (insert(tablename, values, whereClause, new String[]{String.valueOf(userId),
                    String.valueOf(item)}) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null array selects the whole table. Otherwise it selects the rows whose id is in the list:
     * [2,5] gives "id in(2,5)", and an empty array gives "id in()" and no rows.
     */
    private JSONArray getAdeptServiceList(String tablename, int[] ignores) {
        if (ignores == null) {
            return select(tablename, null, null, null);
        } else {
            return select(tablename, String.format("%s in(%s)", "id", array2string(ignores)),
                    null, null);
        }
    }

    /**
     * column is written into the where text and value is bound as its argument; the callers in
     * this class pass "id" or "account".
     */
    private JSONObject getUserInfo(String column, String value) {
        JSONArray list = select("user_info", String.format("%s=?", column),
                new String[]{value}, null);
        if (list == null) {
            return null;
        }
        if (list.length() > 0) {
            try {
                return list.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return new JSONObject();
        }
        return null;
    }

    /**
     * Joins ints with commas for an in() list: [1,3,4] gives "1,3,4". Null or empty gives "",
     * which makes "in()" match nothing and "not in()" match every row.
     */
    private String array2string(int[] array) {
        if (array != null && array.length >= 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(array[0]);
            for (int i = 1; i < array.length; i++) {
                sb.append(",").append(array[i]);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * One "?" per argument, separated by commas: 3 gives "?,?,?" and 0 gives "".
     */
    private String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * String version of the join. Values are written as they are, without quotes.
     */
    private String array2string(String[] array) {
        if (array != null && array.length >= 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(array[0]);
            for (int i = 1; i < array.length; i++) {
                sb.append(",").append(array[i]);
            }
            return sb.toString();
        }
        return "";
    }

    // ===================================
    // Insert, update, select, query, delete methods
    // ===================================
    private int update(String tablename, String key, Object value, String whereClause,
                       String[] whereArgs) {
        // ContentValues has typed put overloads, so the value is cast to the matching one; any
        // other type is refused with -1.
        ContentValues values = new ContentValues();
        if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else {
            return -1;
        }
        return update(tablename, values, whereClause, whereArgs);
    }

    /**
     * Adds modify_dt to the caller's values object before updating, so the caller sees that key
     * afterwards. Returns the rows changed, or -1 if opening or updating throws.
     */
    private int update(String tablename, ContentValues values, String whereClause,
                       String[] whereArgs) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            values.put("modify_dt", DatetimeUtils.getCurrentDtFull());
            return db.update(tablename, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same as the update above, but without the modify_dt stamp. The pushmsg table built in
     * creatPushMsgTable has no modify_dt column, so the stamping overload would make its updates
     * fail.
     */
    private int update(String tablename, ContentValues values, String whereClause,
                       String[] whereArgs, String time) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            return db.update(tablename, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Runs raw SQL and returns each row as a JSONObject keyed by column name, or null if anything
     * throws. Integers are read through getInt, so as 32-bit values; floats through getFloat;
     * blobs as byte arrays.
     */
    private JSONArray select(String sql, String[] args) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            String[] keys = cursor.getColumnNames();
            JSONArray array = new JSONArray();
            int index = -1;
            int type = -1;
            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                for (String item : keys) {
                    index = cursor.getColumnIndex(item);
                    type = cursor.getType(index);
                    switch (type) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            obj.put(item, cursor.getInt(index));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            obj.put(item, cursor.getFloat(index));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            obj.put(item, cursor.getString(index));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            obj.put(item, cursor.getBlob(index));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            // JSONObject.put with a null value removes the key, so a NULL column
                            // is missing from the object rather than present as null.
                            obj.put(item, (Object) null);
                            break;
                    }
                }
                array.put(obj);
            }
            cursor.close();
            return array;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; the success path closes the cursor before it returns.
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Builds "select columns from table where clause order by column direction;", leaving empty
     * parts as spaces; no columns means "*". Example: columns {"flag"}, clause "id=?", sortColumn
     * "modify_dt" and sort null on fast_trans give "select flag from fast_trans where id=? order
     * by modify_dt ASC;".
     */
    private JSONArray select(String tablename, String whereClause, String[] whereArgs,
                             String[] columns, String sortColumn, String sort) {
        String columnStr;
        if (columns != null && columns.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(columns[0]);
            for (int i = 1; i < columns.length; i++) {
                sb.append(",").append(columns[i]);
            }
            columnStr = sb.toString();
        } else {
            columnStr = "*";
        }
        String clauseStr = "";
        String columnSortStr = "";
        String sortStr = "";
        if (whereClause != null) {
            clauseStr = String.format("where %s", whereClause);
        }
        if (sortColumn != null) {
            columnSortStr = String.format("order by %s", sortColumn);
        }
        // The direction is used only together with a sort column, and defaults to ASC.
        if (sortColumn != null) {
            sort = sort != null ? sort : "ASC";
            sortStr = sort;
        }
        String sql = String.format("select %s from %s %s %s %s;", columnStr, tablename,
                clauseStr, columnSortStr, sortStr);
        return select(sql, whereArgs);
    }

    /**
     * The unsorted form that most lookups use.
     */
    private JSONArray select(String tablename, String whereClause, String[] whereArgs,
                             String[] columns) {
        return select(tablename, whereClause, whereArgs, columns, null, null);
    }

    /**
     * Decides by counting the rows that match whereClause. If any exist, all of them get values
     * plus a fresh modify_dt. Otherwise one row is inserted with values merged with where, so the
     * key columns are written only on insert. Returns either the rows updated or the new row id,
     * two different kinds of number, and -1 on failure.
     */
    private long insertOrUpdate(String tablename, ContentValues values, ContentValues where,
                                String whereClause, String[] whereArgs) {
        try {
            // selectCount returns -1 when the count fails, which reads as not existing and leads
            // to an insert.
            boolean exist = isRecordExist(tablename, whereClause, whereArgs);
            SQLiteDatabase db = getWritableDatabase();
            if (exist) {
                values.put("modify_dt", DatetimeUtils.getCurrentDtFull());
                return db.update(tablename, values, whereClause, whereArgs);
            } else {
                values.putAll(where);
                return db.insert(tablename, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Variant without the where set and without the modify_dt stamp; for an insert, values must
     * already contain the key columns.
     */
    private long insertOrUpdate(String tablename, ContentValues values, String whereClause,
                                String[] whereArgs) {
        try {
            boolean exist = isRecordExist(tablename, whereClause, whereArgs);
            SQLiteDatabase db = getWritableDatabase();
            if (exist) {
                return db.update(tablename, values, whereClause, whereArgs);
            } else {
                return db.insert(tablename, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Insert if absent: returns 0 when a matching row already exists, otherwise the new row id,
     * with -1 coming from db.insert or from an exception on failure.
     */
    private long insert(String tablename, ContentValues values, String whereClause,
                        String[] whereArgs) {
        try {
            if (isRecordExist(tablename, whereClause, whereArgs)) {
                return 0;
            }
            SQLiteDatabase db = getWritableDatabase();
            return db.insert(tablename, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the rows deleted, or -1 when opening the database or deleting throws.
     */
    private int delete(String tablename, String whereClause, String[] whereArgs) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            return db.delete(tablename, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Keeps only the listed ids in the catalog table and deletes every other row.
     */
    private long synAdeptOrServices(String tablename, int[] adeptOrService) {
        return delete(tablename, String.format("%s not in(%s)", "id",
                array2string(adeptOrService)), null);
    }

    /**
     * Maps a table name to its create statement in CreateTableStmt and runs it. Names missing from
     * the switch are logged and skipped. An SQLException is logged and swallowed, so the caller
     * goes on to the next table.
     */
    private void checkTable(SQLiteDatabase db, String table) {
        Log.e(TAG, String.format("Check table %s start>>.........>>", table));
        try {
            switch (table) {
                case "user_info":
                    db.execSQL(CreateTableStmt.getUserInfoTableCreateStmt());
                    break;
                case "user_relation":
                    db.execSQL(CreateTableStmt.getUserRelationTableCreateStmt());
                    break;
                case "user_role":
                    db.execSQL(CreateTableStmt.getUserRoleTableCreateStmt());
                    break;
                case "login_info":
                    db.execSQL(CreateTableStmt.getLoginHistoryTableCreateStmt());
                    break;
                case "adept":
                    db.execSQL(CreateTableStmt.getAdeptTableCreateStmt());
                    break;
                case "service":
                    db.execSQL(CreateTableStmt.getServiceTableCreateStmt());
                    break;
                case "user_adept":
                    db.execSQL(CreateTableStmt.getUserAdeptTableCreateStmt());
                    break;
                case "user_service":
                    db.execSQL(CreateTableStmt.getUserServiceTableCreateStmt());
                    break;
                case "service_time":
                    db.execSQL(CreateTableStmt.getServiceTimeTableCreateStmt());
                    break;
                case "group_member":
                    db.execSQL(CreateTableStmt.getGroupMemberTableCreateStmt());
                    break;
                case "group_info":
                    db.execSQL(CreateTableStmt.getGroupInfoTableCreateStmt());
                    break;
                case "group_member_status":
                    db.execSQL(CreateTableStmt.getGroupMemberStatusTableCreateStmt());
                    break;
                case "new_group_info":
                    db.execSQL(CreateTableStmt.getNewGroupInfoTableCreateStmt());
                    break;
                case "fast_trans":
                    db.execSQL(CreateTableStmt.getFastTransFlagTableCreateStmt());
                    break;
                case "trans_info":
                    db.execSQL(CreateTableStmt.getTranslationInfoTableCreateStmt());
                    break;
                case "user_trans_settings_info":
                    db.execSQL(CreateTableStmt.getTranslationSettingsInfoTableCreateStmt());
                    break;
                default:
                    Log.e(TAG, "Unknow table:" + table);
                    Log.e(TAG, String.format("Check table %s end<<.........<<", table));
                    return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, "Create table error;" + e.getLocalizedMessage());
        }
        Log.e(TAG, String.format("Check table %s end<<.........<<", table));
        return;
    }

    /**
     * Counts the sqlite_master rows of type table with this name; the name is placed in quotes in
     * the SQL text. Returns false on any error.
     */
    private boolean isTableExist(SQLiteDatabase db, String table) {
        int count = 0;
        Cursor cursor = null;
        try {
            String sql = String.format("select count(*) from %s where type='table' and name='%s'",
                    "sqlite_master", table);
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            return false;
        }
        return count > 0;
    }

    /**
     * Returns the number of rows matching the optional where clause, 0 for none, or -1 on failure.
     * With a null clause the whole table is counted.
     */
    public int selectCount(String tablename, String clause, String[] whereArgs) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String clauseStr = "";
            if (clause != null) {
                clauseStr = String.format("where %s", clause);
            }
            cursor = db.rawQuery(
                    String.format("select count(*) from %s %s;", tablename, clauseStr), whereArgs);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            return count;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A failed count (-1) also yields false.
     */
    private boolean isRecordExist(String tablename, String clause, String[] whereArgs) {
        return selectCount(tablename, clause, whereArgs) > 0;
    }

    /**
     * Names of every table in sqlite_master, internal ones included. After an error the list holds
     * whatever names were read before it.
     */
    private List<String> getExistTableList(SQLiteDatabase db) {
        List<String> tbNames = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select name from sqlite_master where type='table'";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                tbNames.add(cursor.getString(0));
            }
            cursor.close();
            return tbNames;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return tbNames;
    }

    // 推送消息查询
    public JSONArray selectpushmsg(String tableName, String clause, String[] whereArgs,
                                   String[] columns, String sortColumn, String sort) {

        // Like the private select builder, but with a 400-row cap and a fallback order. Example:
        // sortColumn "id" and sort "DESC" give "select * from pushmsg  order by id DESC limit
        // 400". A null sortColumn makes the query end in "order by id limit 400".
        String columnStr;
        if (columns != null && columns.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(columns[0]);
            for (int i = 1; i < columns.length; i++) {
                sb.append(",").append(columns[i]);
            }
            columnStr = sb.toString();
        } else {
            columnStr = "*";
        }
        String clauseStr = "";
        String columnSortStr = "";
        String sortStr = "";
        if (clause != null) {
            clauseStr = String.format("where %s", clause);
        }
        if (sortColumn != null) {
            columnSortStr = String.format("order by %s", sortColumn);
        }
        if (sortColumn != null) {
            sort = sort != null ? sort : "ASC";
            sortStr = sort;
        } else {
            sortStr = "order by id";
        }
        String sql = String.format("select %s from %s %s %s %s", columnStr, tableName,
                clauseStr, columnSortStr, sortStr);
        // The cap comes after any order clause, since SQLite requires LIMIT after ORDER BY.
        sql = sql + " limit 400";


        return select(sql, whereArgs);
    }

    /**
     * Marks as read (pushmsg_read "1") every message with exactly this title and content. It uses
     * the non-stamping update because pushmsg has no modify_dt. Returns the rows changed, or -1.
     */
    public int updatepushmsgreadstate(String pushmsg_title, String pushmsg_content) {
        ContentValues values = new ContentValues();
        values.put("pushmsg_read", "1");

        return update("pushmsg", values,
                String.format("%s=? and %s=?", "pushmsg_title", "pushmsg_content"),
                new String[]{pushmsg_title, pushmsg_content}, "");
    }

    /**
     * Marks every message with this title as read, whatever its content.
     */
    public int updatepushmsgreadstatebytype(String pushmsg_title) {
        ContentValues values = new ContentValues();
        values.put("pushmsg_read", "1");

        return update("pushmsg", values,
                String.format("%s=? ", "pushmsg_title"), new String[]{pushmsg_title}, "");
    }

    /**
     * Messages are deduplicated by title alone. If any row has the same pushmsg_title, nothing is
     * inserted and 0 is returned; otherwise values goes in as given and the new row id is
     * returned, or -1 on failure.
     */
    public long insertpushmsg(String table, ContentValues values, String whereClause,
                              String[] whereArgs) {
        try {
            if (isRecordExist(table, "pushmsg_title = ?",
                    new String[]{values.getAsString("pushmsg_title")})) {
                return 0;
            }
            SQLiteDatabase db = getWritableDatabase();
            return db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * CREATE TABLE IF NOT EXISTS lets repeated calls run without failing on an existing table.
     * checkTable has no case for pushmsg, so within this class the table is created only here. id
     * is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
     */
    public void creatPushMsgTable() {
        SQLiteDatabase db = getWritableDatabase();
        String CREAT_TABLE_PUSHMSG = "CREATE TABLE IF NOT EXISTS pushmsg(" + "id" + " Integer primary key,"
                + "pushmsg_title" + " TEXT," + "pushmsg_type" + " TEXT," + "pushmsg_read" + " TEXT," +
                "pushmsg_url" + " TEXT," + "pushmsg_content" + " TEXT" + ")";
        db.execSQL(CREAT_TABLE_PUSHMSG);
    }

    @Override
    public JSONObject searchGroupMember(int roomId, int groupId, String content) {
        return null;
    }


}
