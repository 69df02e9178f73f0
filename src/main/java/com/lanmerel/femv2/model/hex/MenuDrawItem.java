/*
 * Menu item extended with a draw state (one of the STATE_ constants, not enforced) and an
 * on-screen rectangle, so callers can test whether a point lies on the item.
 */
package com.lanmerel.femv2.model.hex;

import android.graphics.Point;
import android.graphics.Rect;

public class MenuDrawItem extends MenuItem {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESS = 1;
    public static final int STATE_INVALIDATE = 2;
    private int itemState;
    private Rect itemRect;

    /**
     * Leaves the rectangle null, so isPointInRect returns false until setItemRect is called.
     */
    public MenuDrawItem() {
    }

    public MenuDrawItem(int id, String name, int state, Rect rect) {
        super(id, name);
        this.itemState = state;
        this.itemRect = rect;
    }

    /**
     * All four edges count as inside, unlike Rect.contains, which excludes the right and bottom
     * edges. A null rect or point gives false. For example, rect (0,0,10,10) contains point
     * (10,10) here.
     */
    public boolean isPointInRect(Point point) {
        return ((itemRect != null && point != null) && (point.x >= itemRect.left && point.x <= itemRect.right) && (point.y >= itemRect.top && point.y <= itemRect.bottom));
    }

    public int getItemState() {
        return itemState;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    public Rect getItemRect() {
        return this.itemRect;
    }

    public void setItemRect(Rect itemRect) {
        this.itemRect = itemRect;
    }

    @Override
    public String toString() {
        return super.toString() + "MenuDrawItem{" +
                "itemState=" + itemState +
                ", itemRect=" + itemRect +
                '}';
    }
}
