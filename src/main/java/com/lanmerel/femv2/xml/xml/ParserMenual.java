/*
 * Reads an XML file from a path with the Android pull parser and builds a Menual tree from its
 * menu and item elements. Each menu or item start pushes a new Menual onto a stack, carrying a
 * running id and its attributes. Each item end pops that Menual and appends it to the one beneath,
 * so nesting in the file becomes nesting in item arrays. Leaf tags inside a node element are
 * gathered as name-value pairs into one JSON object, which is attached to the top Menual when the
 * node closes. The first menu end tag stops parsing, and the top of the stack is returned.
 */
package com.lanmerel.femv2.xml.xml;

import android.util.Xml;

import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.xml.mode.Menual;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析menual文件的类
 */
public class ParserMenual {
    /**
     * Returns the root Menual, or null when no menu or item start was read. For example,
     * <menu><item/><item><item/></item></menu> gives ids 0, 1, 2 and 3 in document order. Items 1
     * and 2 land in the array of menu 0, and item 3 lands in the array of item 2. On any
     * exception, parsing stops and whatever is on top of the stack is returned, which may be an
     * inner item that was never closed.
     */
    public static Menual parserMenual(String filePath){
        Stack<Menual> mManuals =new Stack<Menual> ();
        Menual mManual=null;
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            //创建了PullParser,调用xml pull的解析工厂类的方法
            XmlPullParser xmlParser = Xml.newPullParser();
            //传入要解析的输入流
            xmlParser.setInput(fis, "utf-8");
            /*解析xml   xmlParser.nextTag()方法每次读取下一个标签*/
            String name = null;
            // The loop advances with nextTag, so text between tags that is not whitespace raises
            // an exception, which ends parsing through the catch below.
            int event = xmlParser.getEventType();//获得第一个事件类型
            JSONObject nodeJson=null;
            // Next id to hand out. It is incremented after each menu or item, so within one call
            // ids are unique and follow start-tag order.
            int mid=0;
            boolean isEnd=false;
            while(event != XmlPullParser.END_DOCUMENT){
                switch(event){//依次获得事件类型

                    //当xml开始的时候
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    //当xml结束的时候
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    /**
                     * 1 判断当前事件是否是标签元素开始事件
                     * 2 获得元素的名字 menu/item 生成新的节点, node 内的子标签内容存入 nodeJson
                     */
                    case XmlPullParser.START_TAG:
                        name = xmlParser.getName();
                        switch(name){
                            case "menu":
                            case "item":
                                Menual mType=new Menual();
                                mType.setId(mid);
                                JSONArray arrayObj=new JSONArray();
                                mType.setItemArrayObj(arrayObj);
                                // Null when the tag carries no attributes at all.
                                JSONObject attrObj=getTagAttrs(xmlParser);
                                mType.setAttrObj(attrObj);
                                mManuals.push(mType);
                                mid++;
                                break;
                            case "node":
                                nodeJson =new JSONObject();
                                break;
                            case "lic":
                            case "dev":
                            case "pub":
                            case "ecu":
                            case "hdp":
                            case "functionId":
                            case "address":
                                if(nodeJson!=null){
                                    String nodeName=xmlParser.getName();
                                    // nextText leaves the parser on this leaf's end tag, so the
                                    // following nextTag moves on to the next tag. Leaf tags met
                                    // before any node start are not stored, because nodeJson is
                                    // still null.
                                    String nodeValue=xmlParser.nextText();
                                    nodeJson.put(nodeName,nodeValue);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlParser.getName();
                        switch (name){
                            case "menu":
                                isEnd=true;
                                break;
                            case "item":
                                // The size check keeps the outermost Menual on the stack. Only a
                                // nested item is popped, and its parent, taken from beneath it, is
                                // pushed back after the child is appended.
                                if(mManuals.size()>1){
                                    Menual mEndType=mManuals.pop();
                                    Menual mEndParantType=mManuals.pop();
                                    mEndParantType.getItemArrayObj().put(mEndType);
                                    mManuals.push(mEndParantType);
                                }
                                break;
                            case "lic":
                            case "dev":
                            case "pub":
                            case "ecu":
                            case "hdp":
                            case "functionId":
                            case "address":

                                break;
                            case "node":
                                // A node end with an empty stack throws EmptyStackException, which
                                // the outer catch turns into an early return.
                                Menual mEndType=mManuals.pop();
                                mEndType.setNodeObj(nodeJson);
                                mManuals.push(mEndType);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Leaving on the menu end means tags after the first closing menu are never read.
                if(isEnd)//结束循环
                    break;
                event = xmlParser.nextTag();
            }
            //关闭输入流
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        if(mManuals.size()>0)
            return mManuals.pop();
        return mManual;
    }

    //get子节点属性
    private static JSONObject getTagAttrs(XmlPullParser xmlParser){
        // Attributes with null or empty values are left out. A JSONException on one attribute is
        // printed, and the remaining attributes are still stored.
        JSONObject obj=null;
        if(xmlParser.getAttributeCount()>0){
            obj=new JSONObject();
            for(int i=0;i<xmlParser.getAttributeCount();i++){
                String at=xmlParser.getAttributeValue(i);
                if(!StringUtils.isEmpty(at)){
                    try{
                        obj.put(xmlParser.getAttributeName(i),at);
                    }catch(JSONException e){e.printStackTrace();}
                }
            }
        }
        return obj;
    }
}
