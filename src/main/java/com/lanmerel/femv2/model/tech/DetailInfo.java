/*
 * Extends BasicInfo, which takes the user id, nick name and portrait, with profile fields for sex,
 * contact details and zone code. obtainWithNetJson builds an instance from a server JSON object
 * plus a caller-supplied id. Two static helpers convert between the integer sex codes and the
 * localized text resources.
 */
package com.lanmerel.femv2.model.tech;

import android.content.Context;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.JsonUtil;

import org.json.JSONObject;

public class DetailInfo extends BasicInfo {
    //性别
    public static final int UNKNOW = 0;
    public static final int MAN = 1;
    public static final int WOMAN = 2;
    /**
     * By convention holds UNKNOW, MAN or WOMAN, but the constructor and setSex accept any int.
     */
    private int sex;
    private String email;
    private String address;
    private String company;
    private String realName;
    private String contact;
    /**
     * Filled from the JSON key "zone", not "zoneCode".
     */
    private String zoneCode;

    /**
     * The first three arguments go to BasicInfo. The rest are stored unchanged, and zone becomes
     * zoneCode.
     */
    public DetailInfo (int userId, String nickName, String portraitUri, int sex, String email,
                       String address, String company, String realName, String contact,String zone) {
        super(userId, nickName, portraitUri);
        this.sex = sex;
        this.email = email;
        this.address = address;
        this.company = company;
        this.realName = realName;
        this.contact = contact;
        this.zoneCode=zone;
    }

    /**
     * userId comes from the caller and not from the JSON. The key "icon" becomes the portrait URI
     * and "zone" becomes zoneCode. Every other key matches its field name, and sex is read as an
     * int.
     */
    public static DetailInfo obtainWithNetJson(int userId, JSONObject data){
        DetailInfo info=new DetailInfo(userId, JsonUtil.getString(data,"nickName"),
                JsonUtil.getString(data,"icon"),
                JsonUtil.getInt(data,"sex"),
                JsonUtil.getString(data,"email"),
                JsonUtil.getString(data,"address"),
                JsonUtil.getString(data,"company"),
                JsonUtil.getString(data,"realName"),
                JsonUtil.getString(data,"contact"),
                JsonUtil.getString(data,"zone"));
        return info;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    /**
     * Maps the code to its resource text, for example sex 2 gives R.string.woman. The result
     * depends on the current locale.
     */
    public static String getSexStr(Context context,int sex){
        String str=null;
        // Any other value falls to the unknown text, so the result is never null.
        switch (sex){
            case UNKNOW:
                str=context.getString(R.string.unknow);
                break;
            case MAN:
                str=context.getString(R.string.man);
                break;
            case WOMAN:
                str=context.getString(R.string.woman);
                break;
            default:str=context.getString(R.string.unknow);
        }
        return str;
    }

    /**
     * Inverse of getSexStr that compares exactly against the localized texts. A null str or any
     * unmatched text gives UNKNOW. A round trip keeps 1 and 2, but an out-of-range code such as 5
     * comes back as 0.
     */
    public static int getSexInt(Context context,String str){
        if(context.getString(R.string.man).equals(str)){
            return MAN;
        }else if(context.getString(R.string.woman).equals(str)){
            return WOMAN;
        }else{
            return UNKNOW;
        }
    }
}
