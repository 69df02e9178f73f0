/*
 * Builds one CREATE TABLE IF NOT EXISTS statement per local table by filling %s slots, in order,
 * with names from Tables and Columns. Because of IF NOT EXISTS, running a statement against an
 * existing table does nothing, so a changed column list reaches only newly created tables. Most
 * tables carry create_dt and modify_dt, which SQLite fills with local-time text only when a row is
 * inserted; an UPDATE leaves modify_dt unchanged unless it sets that column.
 */
package com.lanmerel.femv2.sqlite;

/**
 * 创建表
 */
public class CreateTableStmt {

    /**
     * Keys fast_trans by a text id, with an integer flag that defaults to 0. Each %s takes the
     * next argument, so a new column needs its slot and its argument at the same position; a
     * missing argument makes String.format throw, and an extra one is ignored.
     */
    public static String getFastTransFlagTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s TEXT primary key, " +
                        "%s Integer default 0, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime'))" +
                        ");",
                Tables.FAST_TRANS,
                Columns.ID,
                Columns.FLAG,
                Columns.CREATE_DT,
                Columns.MODIFY_DT
        );
    }

    /**
     * Every trans_info column is TEXT, so an integer flag written here gets text affinity and is
     * stored as text such as '1', unlike fast_trans, where flag is an Integer.
     */
    public static String getTranslationInfoTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s TEXT primary key, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime'))" +
                        ");",
                Tables.TRANS_INFO,
                Columns.ID,
                Columns.MSGUID,
                Columns.FLAG,
                Columns.LANG,
                Columns.RESULT,
                Columns.CREATE_DT,
                Columns.MODIFY_DT
        );
    }

    /**
     * Holds one settings row per text id; the languages, flag and send mode are all TEXT with no
     * defaults, so columns left out of an insert are NULL.
     */
    public static String getTranslationSettingsInfoTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s TEXT primary key, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime'))" +
                        ");",
                Tables.USER_TRANS_SETTINGS_INFO,
                Columns.ID,
                Columns.RECEIVE_LANG,
                Columns.FLAG,
                Columns.FROM_LANG,
                Columns.TO_LANG,
                Columns.SEND_MODE,
                Columns.CREATE_DT,
                Columns.MODIFY_DT
        );
    }

    /**
     * Keys login history by (zone, account), so an account appears at most once per zone; the user
     * id is a plain column that defaults to 0. The six TEXT columns are NOT NULL with no default,
     * so an insert that lacks any of them fails. Thirteen arguments follow the table name: eleven
     * column slots, then zone and account again for the key.
     */
    public static String getLoginHistoryTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer default 1, " +
                        "%s Integer default 0, " +
                        "%s TEXT not null, " +
                        "%s TEXT not null, " +
                        "%s TEXT not null, " +
                        "%s TEXT not null, " +
                        "%s TEXT not null, " +
                        "%s TEXT not null, " +
                        "%s Integer default 0, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s, %s)" +
                        ");",
                Tables.LOGIN_INFO,
                Columns.TYPE,
                Columns.ZONE,
                Columns.COUNTRY,
                Columns.REGIONCODE,
                Columns.ACCOUNT,
                Columns.PASSWORD,
                Columns.UNIONID,
                Columns.ROLEIDS,
                Columns.ID,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ZONE, Columns.ACCOUNT
        );
    }

    /**
     * Adept rows need an integer id plus a non-null name and logo; id appears twice in the
     * arguments, once as a column and once in the key clause.
     */
    public static String getAdeptTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer not null, " +
                        "%s TEXT not null, " +
                        "%s TEXT not null, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s)" +
                        ");",
                Tables.ADEPT,
                Columns.ID,
                Columns.NAME,
                Columns.LOGO,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID
        );
    }

    /**
     * Same shape as adept without the logo: an integer id key and a required name.
     */
    public static String getServiceTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer not null, " +
                        "%s TEXT not null, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s)" +
                        ");",
                Tables.SERVICE,
                Columns.ID,
                Columns.NAME,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID
        );
    }

    /**
     * Rows inserted with only an id get a whole-day window, 00:00 to 23:59, and an empty
     * description. Zero-padded HH:MM text compares in time order as strings, for example '09:30' <
     * '18:00'.
     */
    public static String getServiceTimeTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer not null, " +
                        "%s TEXT default '00:00', " +
                        "%s TEXT default '23:59', " +
                        "%s TEXT default '', " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s)" +
                        ");",
                Tables.SERVICE_TIME,
                Columns.ID,
                Columns.TIME_START,
                Columns.TIME_END,
                Columns.DESCRIPTION,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID
        );
    }

    /**
     * The key is the ordered pair (id_a, id_b), so one relation value is kept per pair, and (1, 2)
     * and (2, 1) are separate rows.
     */
    public static String getUserRelationTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s Integer, " +
                        "%s Integer, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s, %s)" +
                        ");",
                Tables.USER_RELATION,
                Columns.ID_A,
                Columns.ID_B,
                Columns.RELATION,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID_A,
                Columns.ID_B
        );
    }

    /**
     * User rows are keyed by an integer id; nick_name and avatar are NOT NULL, sex defaults to 2
     * and zone to 0. Fourteen arguments follow the table name: thirteen column slots and id again
     * for the key.
     */
    public static String getUserInfoTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s TEXT, " +
                        "%s TEXT not null, " +
                        "%s TEXT not null, " +
                        "%s TEXT, " +
                        "%s Integer default 2, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s Integer default 0, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s)" +
                        ");",
                Tables.USER_INFO,
                Columns.ID,
                Columns.ACCOUNT,
                Columns.NICK_NAME,
                Columns.AVATAR,
                Columns.REAL_NAME,
                Columns.SEX,
                Columns.COMPANY,
                Columns.ADDRESS,
                Columns.EMAIL,
                Columns.CONTACT,
                Columns.ZONE,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID
        );
    }

    /**
     * There is no primary key or unique constraint, so the same (id_a, id_b) pair can be stored
     * twice.
     */
    public static String getUserAdeptTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s Integer, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime'))" +
                        "); ",
                Tables.USER_ADEPT,
                Columns.ID_A,
                Columns.ID_B,
                Columns.CREATE_DT,
                Columns.MODIFY_DT
        );
    }

    /**
     * Built like user_adept: two integer ids, timestamps and no key, so repeated pairs are kept.
     */
    public static String getUserServiceTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s Integer, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime'))" +
                        "); ",
                Tables.USER_SERVICE,
                Columns.ID_A,
                Columns.ID_B,
                Columns.CREATE_DT,
                Columns.MODIFY_DT
        );
    }

    /**
     * Keyed by user id alone, so each user holds at most one role row; inserting a second role for
     * the same id violates the key.
     */
    public static String getUserRoleTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s Integer, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s)" +
                        ");",
                Tables.USER_ROLE,
                Columns.ID,
                Columns.ROLE,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID
        );
    }

    /**
     * The key is id_a alone, so a second row with the same id_a conflicts even when id_b differs;
     * count defaults to 0.
     */
    public static String getGroupInfoTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s Integer, " +
                        "%s Integer default 0, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s)" +
                        ");",
                Tables.GROUP_INFO,
                Columns.ID_A,
                Columns.ID_B,
                Columns.COUNT,
                Columns.NICK_NAME,
                Columns.AVATAR,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID_A
        );
    }

    /**
     * Unlike the other tables, this one has only text columns and no timestamps: a text id key, a
     * name and the portraitUri column.
     */
    public static String getNewGroupInfoTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s TEXT PRIMARY KEY, " +
                        "%s TEXT, " +
                        "%s TEXT" +
                        ");",
                Tables.NEW_GROUP_INFO,
                Columns.ID,
                Columns.NAME,
                Columns.PORTRAIT_URI
        );
    }

    /**
     * Membership links are keyed by (id_a, id_b), so each pair can be stored once.
     */
    public static String getGroupMemberTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s Integer, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s, %s)" +
                        ");",
                Tables.GROUP_MEMBER,
                Columns.ID_A,
                Columns.ID_B,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID_A,
                Columns.ID_B
        );
    }

    /**
     * Per-member status is keyed by (id_a, id_b); banned and confinement start at 0 for a new row.
     */
    public static String getGroupMemberStatusTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s Integer, " +
                        "%s Integer default 0, " +
                        "%s Integer default 0, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "primary key(%s, %s)" +
                        ");",
                Tables.GROUP_MEMBER_STATUS,
                Columns.ID_A,
                Columns.ID_B,
                Columns.BANNED,
                Columns.CONFINEMENT,
                Columns.CREATE_DT,
                Columns.MODIFY_DT,
                Columns.ID_A,
                Columns.ID_B
        );
    }

    /**
     * Push messages have no key, so identical rows can repeat. The title column is declared
     * Integer, which gives it integer affinity: text that looks like a number, such as '42', is
     * stored as the integer 42, and other text stays text.
     */
    public static String getPushMsgTableCreateStmt() {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s Integer, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT default (datetime('now', 'localtime')), " +
                        "%s TEXT default (datetime('now', 'localtime'))" +
                        "); ",
                Tables.PUSHMSG,
                Columns.PUSHMSG_PushTitle,
                Columns.PUSHMSG_Content,
                Columns.PUSHMSG_URL,
                Columns.CREATE_DT,
                Columns.MODIFY_DT
        );
    }


}
