/*
 * Holds one menu entry as raw JSON: an attribute object, a node object and an array of item
 * objects, each set and read back unchanged, plus a numeric id. The string constants are the key
 * and tag names such entries use, from "menu", "node" and "item" down to the display kinds "data",
 * "image-text" and "text". Nothing here parses or checks the JSON, and the three JSON fields stay
 * null until their setters are called.
 */
package com.lanmerel.femv2.xml.mode;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menual {
    //菜单
    public   final static  String  MENU  = "menu";

    //节点
    public   final static  String  NODE  = "node";

    //项目
    public   final static  String ITEM  = "item";

    //私密
    public   final static  String  PRIVATE  = "private";

    //菜单名称
    public   final static  String  NAME  = "name";

    //目录
    public   final static  String  DIR  = "dir";

    //图片路径名称
    public   final static  String  IMG  = "img";

    //地址
    public   final static  String  ADDRESS  = "address";

    //ecu
    public   final static  String  ECU  = "ecu";

    //功能描述ID
    public   final static  String  FUNCTION_ID  = "functionId";

    //执照
    public   final static  String  LIC  = "lic";

    //进入
    public   final static  String  ENTRY  = "entry";

    //公共
    public   final static  String  PUB  = "pub";

    //设备
    public   final static  String  DEV  = "dev";

    //移动数据网络
    public   final static  String  HDP  = "hdp";

    //类
    public   final static  String  CLASS  = "class";

    //帮助信息
    public   final static  String  HELP  = "help";

    //显示信息
    public   final static  String  SHOW_DATA  = "data";

    //显示图片和文件
    public   final static  String  SHOW_IMG_TEXT  = "image-text";

    //显示文本
    public   final static  String  SHOW_TEXT  = "text";

    /**
     * Defaults to the wall-clock time in milliseconds at construction, so two instances built in
     * the same millisecond start with the same id unless setId replaces it.
     */
    private long  id = System.currentTimeMillis();

    /**
     * 属性对象
     */
    private JSONObject attrObj  ;

    /***
     * 节点对象
     */
    private JSONObject nodeObj  ;

    /**
     * item 数组
     */
    private JSONArray itemArrayObj  ;

    public void setId(long id)
    {
        this.id = id;
    }

    public long getId()
    {
        return  id;
    }


    public JSONObject getAttrObj() {
        return attrObj;
    }

    public void setAttrObj(JSONObject attrObj) {
        this.attrObj = attrObj;
    }

    public JSONObject getNodeObj() {
        return nodeObj;
    }

    public void setNodeObj(JSONObject nodeObj) {
        this.nodeObj = nodeObj;
    }

    public JSONArray getItemArrayObj() {
        return itemArrayObj;
    }

    public void setItemArrayObj(JSONArray itemArrayObj) {
        this.itemArrayObj = itemArrayObj;
    }

    /**
     * Prints the three JSON fields and the id; a JSON field that was never set appears as "null".
     */
    @Override
    public String toString() {
        return "Menual{" +
                "attrObj=" + attrObj +
                ", nodeObj=" + nodeObj +
                ", itemArrayObj=" + itemArrayObj +
                ", id=" + id +
                '}';
    }
}
