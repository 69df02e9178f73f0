/*
 * Extends BasicInfo with the session data of a logged-in account: a role code, two tokens, a union
 * id, role ids and several public string fields. The role checks compare the role field with the
 * ROLE_ constants. The class is Serializable so the object can be stored or passed whole.
 */
package com.lanmerel.femv2.model.tech;

import java.io.Serializable;

public class LoginInfo extends BasicInfo implements Serializable {
    /**
     * Role codes that the isAdmin, isUser, isSalesment and isTechnic checks compare against.
     */
    public static final int ROLE_ADMIN=0;
    public static final int ROLE_USER=1;
    public static final int ROLE_SALESMAN=2;
    //服务技术人员
    public static final int ROLE_TECHNIC=3;

    /**
     * Any int is accepted. A value outside 0 to 3 makes every role check return false.
     */
    private int role;
    private String token;
    private String rongToken;
    private String unionId;
    /**
     * Kept as a single unparsed string.
     */
    private String roleIds;
    /**
     * Public, and also reachable through getValid and setValid. Both paths change the same value.
     */
    public String valid;

    /**
     * mobile, SalesExpansion and modifyAvatarUrl are not set by the constructor and stay null
     * until assigned.
     */
    public String mobile;
    public String SalesExpansion;

    public String modifyAvatarUrl;

    /**
     * The string parameters come in a different order from the field declarations: valid comes
     * before unionId, and rongToken is last. Swapped string arguments still compile, so check the
     * order at call sites.
     */
    public LoginInfo(int id, String nickName, String icon, int role,
                     String token,String valid,String unionId,String roleIds,String rongToken) {
        super(id, nickName, icon);
        this.role = role;
        this.token = token;
        this.valid=valid;
        this.unionId=unionId;
        this.roleIds = roleIds;
        this.rongToken = rongToken;
    }

    public int getRole() {
        return role;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRongToken() {
        return rongToken;
    }

    public void setRongToken(String rongToken) {
        this.rongToken = rongToken;
    }

    public boolean isAdmin(){
        return role==ROLE_ADMIN;
    }

    public boolean isUser(){
        return ROLE_USER==role;
    }

    /**
     * Tests the argument, not this object's role. For example, isUser(1) is true whatever the role
     * field holds.
     */
    public boolean isUser(int role){
        return ROLE_USER==role;
    }

    public boolean isSalesment(){
        return ROLE_SALESMAN==role;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public boolean isTechnic() {
        return ROLE_TECHNIC==role;
    }

    public String getSalesExpansion() {
        return SalesExpansion;
    }

    public void setSalesExpansion(String salesExpansion) {
        SalesExpansion = salesExpansion;
    }

    public String getModifyAvatarUrl() {
        return modifyAvatarUrl;
    }

    public void setModifyAvatarUrl(String modifyAvatarUrl) {
        this.modifyAvatarUrl = modifyAvatarUrl;
    }

    @Override
    public String toString() {
        // Lists this class's fields only. BasicInfo's id, nick name and icon are absent because
        // super.toString is not called.
        return "LoginInfo{" +
                "role=" + role +
                ", token='" + token + '\'' +
                ", rongToken='" + rongToken + '\'' +
                ", unionId='" + unionId + '\'' +
                ", roleIds='" + roleIds + '\'' +
                ", valid='" + valid + '\'' +
                ", mobile='" + mobile + '\'' +
                ", SalesExpansion='" + SalesExpansion + '\'' +
                ", modifyAvatarUrl='" + modifyAvatarUrl + '\'' +
                '}';
    }
}
