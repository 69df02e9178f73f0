/*
 * Collects fixed codes as nested enums: reception validity, message send state, special
 * conversation target IDs, user roles, HTTP request parameters, device prefixes and translation
 * settings. Thirteen of the fifteen enums carry a value that getValue returns and that getCode,
 * where present, returns unchanged. LoginVerifyType and LoginAccountType carry no value and are
 * told apart only by name or ordinal. One mutable static flag sits beside them.
 */
package com.lanmerel.femv2.rongcloud;

public class TechCircleAction {

    /**
     * 有效接待
     */
    public enum ReceptionStatus {
        /**
         * Codes 0 and 1 equal the ordinals; no method here maps an int back to a constant, so
         * callers must search values().
         */
        INVALID(0),
        VALID(1);
        private final int value;

        private ReceptionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public int getCode() {
            return this.value;
        }

    }


    /**
     * Static and mutable, so the whole process shares one value, which starts false until some
     * code assigns it.
     */
    public static boolean noDeviceEnteredForConsultation = false;

    /**
     * 发送消息的状态
     */
    public enum SendMessageStatus {
        /**
         * Values are lowercase words, so comparisons against stored text must use exactly attach,
         * success and error.
         */
        ATTACH("attach"),//发送中
        SUCCESS("success"),//发送成功
        ERROR("error");  //发送失败
        private final String value;

        private SendMessageStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getCode() {
            return this.value;
        }
    }

    /**
     * 特殊会话的目标ID
     */
    public enum LoginSpecialSessionTargetID{
        /**
         * Three members hold fixed ID strings and two hold readable words; getValue and getCode
         * return the same string.
         */
        ONLINE_CUSTOMER_SERVICE_TARGET_ID("5cc5cf48-be43-4621-bc32-fe26dc325592"), //在线客服
        RECEPTION_HALL("d5aae712-3060-4d42-97a6-9c5fc3044bd8"),                    //接待大厅
        NOTIFICATION_ACCOUNT("2dcc5084-7172-4072-bbc6-1c6ebb81d9e7"),              //通知账号
        CHANGE_SELLER_TARGET_ID("Change_Support"),                                 //指定技术换卖家
        SELECT_SUPPORT_TARGET_ID("Select_Support");                                //指定技术发消息给指定卖家
        private final String value;

        private LoginSpecialSessionTargetID(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getCode(){
            return this.value;
        }
    }
    /**
     * 登录用户的角色
     */
    public enum LoginRolesType {
        /**
         * Codes run 0 to 2 in declaration order; reordering the constants would change ordinal()
         * but not getValue.
         */
        LOGIN_REGULAR_USER(0),//普通 用户
        LOGIN_SALE(1),    //销售
        LOGIN_TECH(2);      //技术

        private final int value;

        private LoginRolesType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public int getCode() {
            return this.value;
        }

    }

    /**
     * 请求http时的业务类型
     */
    public enum BusinessType {
        /**
         * Each value equals the constant's name, so name() and getValue give the same text.
         */
        LOGIN("LOGIN"),
        REGISTER("REGISTER"),
        RESET_PASSWORD("RESET_PASSWORD"),
        MODIFY("MODIFY"),
        WITHOUT_USERCHECK("WITHOUT_USERCHECK");
        private final String value;

        private BusinessType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getCode() {
            return this.value;
        }

    }

    /**
     * 请求http时的验证类型
     */
    public enum VerifyTypeChar {
        /**
         * Values equal the names; LoginVerifyType below has the same two names but no value.
         */
        CODE("CODE"),
        PASSWORD("PASSWORD");
        private final String value;

        private VerifyTypeChar(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getCode() {
            return this.value;
        }

    }

    /**
     * 请求http时的账号类型
     */
    public enum AccountTypeChar {
        /**
         * Uppercase values matching the names; ModifyType uses the lowercase forms of the same two
         * words.
         */
        EMAIL("EMAIL"),
        PHONE("PHONE");
        private final String value;

        private AccountTypeChar(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getCode() {
            return this.value;
        }

    }

    /**
     * 登陆设置验证类型
     */
    public enum LoginVerifyType {
        /**
         * No stored value, so only name() or ordinal() identifies a member, and ordinal follows
         * this order.
         */
        CODE,
        PASSWORD
    }

    /**
     * 登陆设置账号类型
     */
    public enum LoginAccountType {
        /**
         * AccountTypeChar.valueOf(TOKEN.name()) would throw IllegalArgumentException, because that
         * enum has no TOKEN.
         */
        EMAIL,
        PHONE,
        TOKEN
    }

    /**
     * 修改类型
     */
    public enum ModifyType {
        EMAIL("email"),
        PHONE("phone");
        private final String value;

        private ModifyType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getCode() {
            return this.value;
        }
    }

    /**
     * 设备类型前缀
     */
    public enum DeviceType {
        /**
         * Each prefix ends with a hyphen and neither is a prefix of the other, so a startsWith
         * test matches at most one; ACDP2-01 matches only ACDP2.
         */
        ACDP2("ACDP2-"),
        ACDP("ACDP-");
        private final String value;

        private DeviceType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 翻译状态
     */
    public enum TranslateStatus {
        /**
         * States are the digit strings 0 to 3, not ints, so they must be compared with equals
         * against string data.
         */
        NONE("0"),//未翻译
        TRANSLATING("1"),//翻译中
        SUCCESS("2"),//翻译成功
        FAILED("3"); //翻译失败

        private final String value;

        private TranslateStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 切换翻译语言的类型
     */
    public enum SwitchTranLanguageType {
        /**
         * Values 0 to 2 equal the ordinals in the current order.
         */
        RECEIVE_MESSAGE_TRANSLATION_LANGUAGE(0),//设置接收消息翻译语言
        SEND_MESSAGE_TRANSLATION_LANGUAGE(1),//设置发送消息翻译语言
        ORIGINAL_MESSAGE_LANGUAGE(2);//设置发送原文时的语言

        private final int value;

        private SwitchTranLanguageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 翻译设置表单
     */
    public enum TranslationSettingsForm {
        /**
         * Values 0 to 6 equal the ordinals only while the declaration order stays unchanged.
         */
        RECEIVE_MESSAGE_TRANSLATION_SWITCH(0),//接受消息翻译开关
        RECEIVE_MESSAGE_TRANSLATION_LANGUAGE(1),//接收消息翻译语言
        BILINGUAL_SEND_MESSAGE_SWITCH(2),//双语发送消息开关
        SINGLE_TRANSLATION_MESSAGE_SWITCH(3),//单语翻译消息开关
        SOURCE_SEND_MESSAGE_SWITCH(4),//原文发送消息开关
        SEND_SOURCE_LANGUAGE(5),//发送原文消息语言
        SEND_MESSAGE_TRANSLATION_LANGUAGE(6);//发送消息的翻译语言

        private final int value;

        private TranslationSettingsForm(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 翻译语言发送类型
     */
    public enum TranslationSendType {
        /**
         * Values 0 to 2 equal the ordinals in the current order.
         */
        SOURCE(0),
        TRANSLATE(1),
        SOURCE_AND_TRANSLATE(2);

        private final int value;

        private TranslationSendType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
