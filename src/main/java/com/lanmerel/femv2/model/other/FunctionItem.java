package com.lanmerel.femv2.model.other;

import java.util.Locale;

/**
 * One cell of a function grid or list. relationPath is the folder the item points at (the ecu
 * path for menu items, the menual.xml folder or shop URL for main-page items) and relationPath2 is
 * the alternative hdp path, which callers prefer when it is not null. type is the menu "class"
 * value ("text", "image-text", "data", ...) and id the menu node id, 0 for items that are not
 * menu nodes.
 */
public class FunctionItem {

    private String name;
    private String relationPath;
    private String relationPath2;
    private String imgPath;
    private String type;
    private long id;
    private String key;
    private String help;

    /**
     * Empty item, used as the invisible placeholder cell; every field is null or 0.
     */
    public FunctionItem() {
    }

    public FunctionItem(String name, String relationPath, String relationPath2, String imgPath,
                        String type, long id) {
        this.name = name;
        this.relationPath = relationPath;
        this.relationPath2 = relationPath2;
        this.imgPath = imgPath;
        this.type = type;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getRelationPath() {
        return relationPath;
    }

    public String getRelationPath2() {
        return relationPath2;
    }

    /**
     * Image path relative to the ".using" folder; null when the item has no image.
     */
    public String getImgPath() {
        return imgPath;
    }

    public String getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    /**
     * Main-page key such as "app" or "isn"; null unless setKey was called.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Help text shown from the list's help button; null or empty hides the button.
     */
    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,
                "name:%s\nrelationPath:%s\nrelationPath2:%s\nimgPath:%s\ntype:%s\nid:%d\nkey:%s\n",
                name == null ? "[null]" : name,
                relationPath == null ? "[null]" : relationPath,
                relationPath2 == null ? "[null]" : relationPath2,
                imgPath == null ? "[null]" : imgPath,
                type == null ? "[null]" : type,
                id,
                key == null ? "[null]" : key);
    }
}
