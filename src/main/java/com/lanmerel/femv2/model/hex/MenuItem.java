package com.lanmerel.femv2.model.hex;

/**
 * One entry of the hex editor menu: an id (see MenuItemIdDef) and the title drawn for it.
 */
public class MenuItem {
    private int itemId;
    private String itemTitle;

    public MenuItem() {
    }

    public MenuItem(int id, String title) {
        this.itemId = id;
        this.itemTitle = title;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "itemId=" + itemId +
                ", itemTitle='" + itemTitle + '\'' +
                '}';
    }
}
