/*
 * Holds the menu tree and the main-page function list in static fields behind a lazily created
 * singleton. setMenu prunes nodes whose "private" attribute is true before storing the root.
 * getMenu finds a node by id with a depth-first search through each node's item array.
 * getRelationUrl turns a node's attributes into a Business/index.html query string, and
 * isItemCanShow decides from a file list whether a node or any descendant matches by its "ecu" or
 * "hdp" text.
 */
package com.lanmerel.femv2.support;

import android.text.TextUtils;

import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.xml.mode.Menual;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuManager {
    private static MenuManager instance;
    /**
     * Static, so the tree is shared through the class, not the instance.
     */
    private static Menual menu;//树的根节点
    private static List<FunctionItem> functionList;  //主页列表

    private Map<String, List<String>> dirTypeListMap;

    private MenuManager() {
    }

    public static MenuManager getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null)
            instance = new MenuManager();
        return instance;
    }

    public void setMenu(Menual menu) {
        // Pruning rewrites the child arrays of the tree passed in. If the root itself is private,
        // the stored root becomes null and every getMenu returns null.
        MenuManager.menu = deletePrivateMenu(menu);
    }

    /**
     * 获取到根节点
     */
    public Menual getRootMenu() {
        return menu;
    }

    /**
     * 根据id获取菜单
     */
    public Menual getMenu(long id) {

        if (menu == null) return null;
        // Id 0 always means the root, whatever the root's own id is.
        if (0 == id) {
            return menu;
        }
        if (menu.getId() == id) {
            return menu;
        }
        return getMenu(menu, id);
    }

    /**
     * Pre-order depth-first search, so when ids repeat the first match wins. Null entries are
     * skipped, and every other entry is cast to Menual.
     */
    private Menual getMenu(Menual node, long id) {
        if (node.getItemArrayObj() == null || node.getItemArrayObj().length() <= 0) {
            return null;
        }
        Menual temp;

        for (int i = 0; i < node.getItemArrayObj().length(); i++) {
            try {
                if (node.getItemArrayObj().get(i) != null) {
                    temp = (Menual) node.getItemArrayObj().get(i);

                    if (temp.getId() == id) {
                        return temp;
                    }
                    Menual checkTemp = getMenu(temp, id);
                    if (checkTemp != null) {
                        return checkTemp;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getRelationUrl(long id) {
        // Precondition: the root must be set and the id must resolve to a node.
        String entry = JsonUtil.getString(getRootMenu().getAttrObj(), "entry");
        Menual menu = getMenu(id);
        // dbFileName and publicFileName both read "ecu", so both carry the same value.
        String nodeAddress = JsonUtil.getString(menu.getNodeObj(), "address"),
                dbFileName = JsonUtil.getString(menu.getNodeObj(), "ecu"),
                publicFileName = JsonUtil.getString(menu.getNodeObj(), "ecu"),
                hdp = JsonUtil.getString(menu.getNodeObj(), "hdp"),
                functionId = JsonUtil.getString(menu.getNodeObj(), "functionId"),
                lic = JsonUtil.getString(menu.getNodeObj(), "lic"),
                dev = JsonUtil.getString(menu.getNodeObj(), "dev");

        String url;
        // The hdp parameter is appended only when hdp is non-empty. Values are inserted without
        // encoding, and a null value prints as "null".
        if (TextUtils.isEmpty(hdp) || hdp.equals("")) {
            url = String.format("%s?key=business&entry=%s&upper=1.html&nodeaddress=%s&dbfilename=%s&publicfilename=%s&functionId=%s&lic=%s&dev=%s",
                    "Business/index.html",
                    entry,
                    nodeAddress,
                    dbFileName,
                    publicFileName,
                    functionId,
                    lic,
                    dev
            );
        } else {
            url = String.format("%s?key=business&entry=%s&upper=1.html&nodeaddress=%s&dbfilename=%s&publicfilename=%s&functionId=%s&lic=%s&dev=%s&hdp=%s",
                    "Business/index.html",
                    entry,
                    nodeAddress,
                    dbFileName,
                    publicFileName,
                    functionId,
                    lic,
                    dev,
                    hdp
            );
        }
        return url;
    }


    public void setMainPageList(List<FunctionItem> functionList) {
        MenuManager.functionList = functionList;
    }

    public List<FunctionItem> getMainPageList() {
        return functionList;
    }


    public Map<String, List<String>> getDirTypeListMap() {
        return dirTypeListMap;
    }

    public void setDirTypeListMap(Map<String, List<String>> dirTypeListMap) {
        this.dirTypeListMap = dirTypeListMap;
    }

    /**
     * 获取虚拟ECU所对应的配置文件
     */
    public List<String> getFileList(String dirType) {
        // Returns null when no map is set or the map is empty; a key that is absent also gives
        // null.
        if (dirTypeListMap == null || dirTypeListMap.size() < 1) return null;
        return dirTypeListMap.get(dirType);
    }

    /**
     * 是否显示该子项
     */
    public boolean isItemCanShow(long parentId, List<String> fileList) {
        // A node with a nodeObj matches if any file name contains its "ecu" text, or else its
        // "hdp" text; with ["x_ABC.db"] and ecu "ABC" the result is true.
        if (fileList == null || fileList.size() < 1) return false;
        Menual menual = getMenu(parentId);
        if (menual == null) return false;
        if (menual.getNodeObj() != null) {
            for (int i = 0; i < fileList.size(); i++) {
                boolean bshow = fileList.get(i).contains(JsonUtil.getString(menual.getNodeObj(), "ecu"));
                if (!bshow && JsonUtil.getString(menual.getNodeObj(), "hdp") != null)
                    bshow = fileList.get(i).contains(JsonUtil.getString(menual.getNodeObj(), "hdp"));
                if (bshow) return true;
            }
            return false;
        } else if (menual.getItemArrayObj() != null && menual.getItemArrayObj().length() >= 1) {
            for (int i = 0; i < menual.getItemArrayObj().length(); i++) {
                try {
                    if (isItemCanShow(((Menual) menual.getItemArrayObj().get(i)).getId(), fileList)) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * A private node is dropped together with its whole subtree. Kept children go into a new array
     * in their original order, and a child whose read throws is left out.
     */
    private Menual deletePrivateMenu(Menual menu) {
        if (menu == null) return null;
        boolean isPrivate = JsonUtil.getBoolean(menu.getAttrObj(), "private");
        if (isPrivate) return null;
        if (menu.getItemArrayObj() == null) return menu;
        JSONArray newChildArray = new JSONArray();
        for (int i = 0; i < menu.getItemArrayObj().length(); i++) {
            try {
                Menual child = (Menual) menu.getItemArrayObj().get(i);
                child = deletePrivateMenu(child);
                if (child != null)
                    newChildArray.put(child);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        menu.setItemArrayObj(newChildArray);
        return menu;
    }
}
