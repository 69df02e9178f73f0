/*
 * Plain data holder for the eight string properties of one menu node, among them address, ecu with
 * its type, pub with its type, function id, licence and the device flag. It stores exactly what it
 * is given and does no validation or conversion.
 */
package com.lanmerel.femv2.xml.mode;

public class MenualNode {

    /**
     * 功能描述
     */
    private String address;

    /**
     * 读取ecu 或字段
     */
    private String ecu;

    /**
     * ECU or Field
     */
    private String ecuType;

    /**
     * 存储私钥或公钥文件路径
     */
    private String pub;

    /**
     * 公钥或私钥文件
     */
    private String pubType;

    /**
     * functionID 不是必添项目
     */
    private String functionId;

    /**
     * licence
     */
    private String lic;

    /**
     * 是否显示当前ECU的device描述名称
     */
    private String dev;

    /**
     * Leaves every field null, so callers fill the node field by field through the setters.
     */
    public MenualNode(){

    }

    /**
     * Arguments are taken by position in the order address, ecu, ecuType, pub, pubType,
     * functionId, lic, dev; since all are strings, swapping two still compiles and stores them
     * under the wrong fields.
     */
    public MenualNode(String address, String ecu, String ecuType, String pub, String pubType, String functionId, String lic, String dev) {
        this.address = address;
        this.ecu = ecu;
        this.ecuType = ecuType;
        this.pub = pub;
        this.pubType = pubType;
        this.functionId = functionId;
        this.lic = lic;
        this.dev = dev;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEcu() {
        return ecu;
    }

    public void setEcu(String ecu) {
        this.ecu = ecu;
    }

    public String getEcuType() {
        return ecuType;
    }

    public void setEcuType(String ecuType) {
        this.ecuType = ecuType;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public String getPubType() {
        return pubType;
    }

    public void setPubType(String pubType) {
        this.pubType = pubType;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getLic() {
        return lic;
    }

    public void setLic(String lic) {
        this.lic = lic;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }
}
