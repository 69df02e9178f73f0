/*
 * Draws a two-row text menu with a bitmap icon and a round count badge at the end of the first
 * row, and turns taps into menu ids for a callback. init builds the fixed item lists and measures
 * the text height. onLayout then spreads the first row's leftover width evenly as padding, sizes
 * each item's hit rect, and places the icon, its tap area and the badge. onDraw paints titles by
 * item state, and onTouchEvent presses an item on down and reports it on up. Badge text is fitted
 * on an executor thread and published under the view's lock, while an atomic flag lets only one
 * fit run at a time.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.model.hex.MenuDrawItem;
import com.lanmerel.femv2.model.hex.MenuItem;
import com.lanmerel.femv2.model.hex.MenuItemIdDef;
import com.lanmerel.femv2.utils.BitmapUtils;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HexMenuView extends View {

    public static final String TAG = HexMenuView.class.getSimpleName();

    // Interface
    public interface IMenuItemTap {
        /**
         * Receives the item id of a completed tap, or MenuItemIdDef.FRIENDS_ID when the icon was
         * tapped.
         */
        void onMenuItemTap(int menuItemId);
    }

    /**
     * Set from setCallback, or in init when the Context implements IMenuItemTap; while it is null,
     * taps still redraw but nothing is reported.
     */
    IMenuItemTap callback;

    // Menu lists
    private List<MenuDrawItem> firstRowMenus = new ArrayList<>(10);
    /**
     * Like the first row, this list is kept in draw order; onLayout fills each item's rect, which
     * onTouchEvent then uses as its hit area.
     */
    private List<MenuDrawItem> secondRowMenus = new ArrayList<>(10);

    // Colors and text sizing
    private int textColorNormal = Color.BLACK;
    private int textColorPress = Color.RED;
    private int textColorInvalidate = Color.GRAY;
    /**
     * Used only for the MODIFY_ID item, and only while it is in the normal state.
     */
    private int editTextColorNormal = Color.rgb(56, 126, 245);
    private int subMenuTextColorNormal = Color.rgb(56, 126, 245);
    /**
     * Read from R.dimen.hex_menu_text_size in init; it is set back on the shared paint before each
     * row is drawn.
     */
    private float textSize;

    // Padding / layout
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    /**
     * Gap between first-row titles, derived in onLayout; paddingLeft and paddingRight are each
     * half of it.
     */
    private int paddingBetweenMenus;
    /**
     * Bounds height of the first item's title, measured once in init and used as the text height
     * of both rows.
     */
    private int menuTextHeight;

    // Friend list / bitmap related
    private Rect friendListSrcRect = new Rect();
    private Rect friendListDesRect = new Rect();
    /**
     * Where the icon is drawn, inset from friendListItemRect (the tap area), while the src rect
     * covers the whole bitmap.
     */
    private Rect friendListItemRect = new Rect();
    /**
     * Decoded in init and scaled to a square in onLayout.
     */
    private Bitmap friendListBmp;

    // Tip / badge
    private String tipText;
    private int friendTipBgColor = Color.RED;
    private int friendTipTextColor = Color.WHITE;
    /**
     * Starting size for the badge text; the background fit overwrites it with the size that fits
     * friendTipRect.
     */
    private float friendTipTextSize = ScreenUtil.dp2px(10);
    /**
     * A quarter of the shorter side of the drawn icon, set in onLayout.
     */
    private int friendTipRadius;
    private Rect friendTipRect = new Rect();
    /**
     * Baseline point for the badge text, replaced as a whole object by the fitting task under the
     * view's lock.
     */
    private Point friendTipTextPosition = new Point();
    private Point friendTipCenterPoint = new Point();
    /**
     * Shown in place of any tip longer than two characters.
     */
    private static final String MAX_COUNT_TIP_TEXT = "99+";

    private int bottomDivideLineColor = Color.RED;

    // Misc and tap handling
    private static final int MIN_TAP_TIME = 2 * 1000;
    /**
     * Time of the last reported tap; touches within MIN_TAP_TIME (2000 ms) of it are passed to the
     * superclass instead.
     */
    private long lastTapTimeMs;
    /**
     * Marks a reset touch point, and in ACTION_UP marks that no menu id was chosen; valid ids and
     * coordinates are above it.
     */
    private static final int INVALIDATE_POINT_VALUE = -1;

    // Internal helpers
    private Paint paint = new Paint();
    /**
     * Scratch objects reused by layout and drawing so onDraw allocates nothing; temRect is
     * overwritten by every text measure.
     */
    private Rect temRect = new Rect();
    private Point temPoint = new Point();
    /**
     * Touch points kept from ACTION_DOWN to ACTION_UP and reset to -1 once a gesture ends.
     */
    private Point downPoint = new Point();
    private Point upPoint = new Point();

    /**
     * True from setTipText until the background fit finishes or bails out; setTipText waits on it
     * so fits never overlap.
     */
    private AtomicBoolean isCalculateTipTextArgs = new AtomicBoolean(false);

    /**
     * Every other constructor chains here, so init runs once whichever one the inflater uses.
     */
    public HexMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public HexMenuView(Context context) {
        this(context, null);
    }

    public HexMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Recomputes every position from the new width. Item rects run edge to edge from x 0, and each
     * is its text width plus twice paddingLeft wide. The second row starts below the first row.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;

        // Resize bitmap if available
        if (friendListBmp != null) {
            // Scales the icon to a square as tall as the text plus paddingTop, so it fits inside
            // the first row's height.
            friendListBmp = BitmapUtils.zoomImg(friendListBmp, menuTextHeight + paddingTop, menuTextHeight + paddingTop);
        }

        int freeWidth = width - calculateAllFirstRowMenuTextWidth() - friendListBmp.getWidth();
        Log.e(TAG, "width:" + width + ", TextWidth:" + calculateAllFirstRowMenuTextWidth()
                + ", Bmp.getWidth:" + friendListBmp.getWidth() + ", freeWidth:" + freeWidth);
        // The free width is split into one more gap than there are items, and + 0.5f rounds to the
        // nearest pixel. Example: width 1080, first-row text 700 and icon 80 leave freeWidth 300;
        // with 9 items that is 300 / 10 = 30 between menus and 15 on each side.
        paddingBetweenMenus = (int) (freeWidth * 1d / (firstRowMenus.size() + 1) + 0.5f);
        paddingLeft = paddingRight = paddingBetweenMenus / 2;

        int rowX = 0;
        // First row compute
        for (MenuDrawItem item : firstRowMenus) {
            setItemRect(item, rowX, 0);
            rowX += item.getItemRect().width();
        }

        // friend list rect
        friendListItemRect.left = rowX;
        friendListItemRect.top = 0;
        // The icon's tap area begins where the last first-row rect ends. It is the bitmap plus one
        // menu gap plus half of paddingTop wide, and the bitmap plus paddingTop tall.
        friendListItemRect.right = friendListItemRect.left + friendListBmp.getWidth() + paddingBetweenMenus + paddingTop / 2;
        friendListItemRect.bottom = friendListItemRect.top + friendListBmp.getHeight() + paddingTop;

        // draw area for friend list
        friendListDesRect.left = friendListItemRect.left + paddingLeft;
        // The drawn icon is inset by paddingLeft and paddingRight and starts half of paddingTop
        // down, which centres it in the row height of menuTextHeight + 2 * paddingTop.
        friendListDesRect.top = paddingTop / 2;
        friendListDesRect.right = friendListItemRect.right - paddingRight;
        friendListDesRect.bottom = friendListDesRect.top + friendListBmp.getHeight();

        // The source rect is the whole scaled bitmap.
        friendListSrcRect.top = 0;
        friendListSrcRect.left = 0;
        friendListSrcRect.right = friendListBmp.getWidth();
        friendListSrcRect.bottom = friendListBmp.getHeight();

        // Tip rect
        friendTipRadius = Math.min(friendListDesRect.width(), friendListDesRect.height()) / 4;
        friendTipRect.left = friendListDesRect.right - friendTipRadius * 2;
        friendTipRect.right = friendTipRect.left + friendTipRadius * 2;
        friendTipRect.top = friendListDesRect.top;
        friendTipRect.bottom = friendTipRect.top + friendTipRadius * 2;
        friendTipCenterPoint.x = friendTipRect.left + friendTipRect.width() / 2;
        friendTipCenterPoint.y = friendTipRect.top + friendTipRect.height() / 2;
        if (changed && !StringUtils.isEmpty(tipText)) {
            // The badge layout depends on friendTipRect, so fit it again for the new size.
            setTipText(tipText);
        }

        // Second-row rects start right below the first row, at the height of the first item's
        // rect.
        int secondRowX = 0;
        int secondRowStartY = 0;
        // With an empty first row get(0) throws; the catch leaves the second row at y 0.
        try {
            secondRowStartY = firstRowMenus.get(0).getItemRect().height();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (MenuDrawItem item : secondRowMenus) {
            setItemRect(item, secondRowX, secondRowStartY);
            secondRowX += item.getItemRect().width();
        }
    }

    /**
     * Titles are drawn at the same x steps used for the hit rects: they start at paddingLeft and
     * advance by text width plus the menu gap, so each title sits paddingLeft inside its rect. The
     * shared paint's colour and size are set for each item because the badge drawing changes both.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(textColorNormal);

        int viewWidth = getWidth();
        int x = paddingLeft;

        paint.setTextSize(textSize);

        // Draw first row
        for (int i = 0; i < firstRowMenus.size(); i++) {
            // STATE_INVALIDATE draws gray and ignores presses, STATE_PRESS is pressed, any other
            // value is normal.
            int itemState = firstRowMenus.get(i).getItemState();
            if (MenuDrawItem.STATE_INVALIDATE == itemState){
                paint.setColor(textColorInvalidate);
            } else if (MenuDrawItem.STATE_PRESS == itemState) {
                paint.setColor(textColorPress);
            } else {
                // The modify item uses its own colour when it is in the normal state.
                if (MenuItemIdDef.MODIFY_ID == firstRowMenus.get(i).getItemId()) {
                    paint.setColor(editTextColorNormal);
                } else {
                    paint.setColor(textColorNormal);
                }
            }
            // baseline.y is minus the bounds top, so the text's top edge lands exactly at
            // paddingTop.
            Point baseline = getDrawTextBasePosition(firstRowMenus.get(i).getItemTitle(), viewWidth, temRect, temPoint, paint);
            // temRect is measured again so the step to the next title uses this title's own width.
            temRect = getTextRect(temRect, firstRowMenus.get(i).getItemTitle());
            canvas.drawText(firstRowMenus.get(i).getItemTitle(), x + baseline.x, paddingTop + baseline.y, paint);
            x += temRect.width() + paddingBetweenMenus;
        }

        // draw friend list image
        canvas.drawBitmap(friendListBmp, friendListSrcRect, friendListDesRect, paint);

        // This lock matches the one the fitting task holds while it replaces the text, size and
        // position, so all three come from the same run.
        synchronized (this) {
            if (!StringUtils.isEmpty(tipText)) {
                paint.setColor(friendTipBgColor);
                canvas.drawCircle(friendTipCenterPoint.x, friendTipCenterPoint.y, friendTipRadius, paint);

                paint.setTextSize(friendTipTextSize);
                paint.setColor(friendTipTextColor);
                canvas.drawText(tipText, friendTipTextPosition.x, friendTipTextPosition.y, paint);
            }
        }

        //绘制第二行文字
        x = paddingLeft;
        // Restores the menu text size after the badge set its own.
        paint.setTextSize(textSize);
        for (int i = 0; i < secondRowMenus.size(); i++) {
            int itemState = secondRowMenus.get(i).getItemState();
            if (MenuDrawItem.STATE_INVALIDATE == itemState){
                paint.setColor(textColorInvalidate);
            } else if (MenuDrawItem.STATE_PRESS == itemState) {
                paint.setColor(textColorPress);
            } else {
                paint.setColor(textColorNormal);
            }
            Point baseline = getDrawTextBasePosition(secondRowMenus.get(i).getItemTitle(), viewWidth, temRect, temPoint, paint);
            temRect = getTextRect(temRect, secondRowMenus.get(i).getItemTitle());
            // Second-row text tops sit at paddingTop * 3 + menuTextHeight: the first row's height
            // (menuTextHeight + 2 * paddingTop) plus this row's own top padding, which matches its
            // hit rect.
            canvas.drawText(secondRowMenus.get(i).getItemTitle(), x + baseline.x, paddingTop * 3 + baseline.y + menuTextHeight, paint);
            x += temRect.width() + paddingBetweenMenus;
        }
    }

    /**
     * Called when a tap is reported, so the standard View click handling and its accessibility
     * event run.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Presses an item on ACTION_DOWN and decides on ACTION_UP. A menu id is reported only when the
     * down point hits an enabled item and both points fall in one item's rect, or when both points
     * fall in the icon's area. Items in STATE_INVALIDATE never change state here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches within two seconds of the last reported tap are handed to the superclass; taking
        // the absolute difference also covers a clock that moved backwards.
        if (Math.abs(System.currentTimeMillis() - lastTapTimeMs) < MIN_TAP_TIME) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downPoint.x = (int) event.getX();
                downPoint.y = (int) event.getY();
                MenuDrawItem pressItem = getPressItemWithPoint(downPoint);
                if (null == pressItem){
                    // Returning true still claims the gesture, so ACTION_UP arrives for a touch
                    // that began on the icon or on empty space.
                    return true;
                }
                if (MenuDrawItem.STATE_INVALIDATE == pressItem.getItemState()) {
                    return true;
                } else {
                    pressItem.setItemState(MenuDrawItem.STATE_PRESS); // 表示是点击按钮
                }
                invalidate();
                return true;
            }

            case MotionEvent.ACTION_UP: {
                upPoint.x = (int) event.getX();
                upPoint.y = (int) event.getY();

                int menuId = INVALIDATE_POINT_VALUE;
                // The item is looked up from the down point; the up point only has to agree
                // through isMenuTap.
                MenuDrawItem pressItem = getPressItemWithPoint(downPoint);
                if (null == pressItem) {
                    // tap on the friend list icon
                    if (isTapFriendItem(downPoint) && isTapFriendItem(upPoint)) {
                        // FRIENDS_ID (256) is not used by any menu item, so the callback can tell
                        // the icon apart.
                        menuId = MenuItemIdDef.FRIENDS_ID;
                    }
                } else {
                    if (MenuDrawItem.STATE_INVALIDATE == pressItem.getItemState()) {
                        return true;
                    } else {
                        pressItem.setItemState(MenuDrawItem.STATE_NORMAL);
                        if (isMenuTap(downPoint, upPoint)) {
                            menuId = pressItem.getItemId();
                        }
                    }
                }

                // Valid ids are above -1, so any id set above counts as a tap; otherwise every
                // pressed item is released.
                if (menuId > INVALIDATE_POINT_VALUE) {
                    performClick();
                    if (null != callback) {
                        callback.onMenuItemTap(menuId);
                    }
                    lastTapTimeMs = System.currentTimeMillis();
                } else {
                    cancelPressState();
                }
                // Resetting both points to -1 keeps a stale gesture from passing isPointValidate.
                invalidatePoint(downPoint);
                invalidatePoint(upPoint);
                invalidate();
                return true;
            }
            // A cancelled gesture releases all presses and reports nothing.
            case MotionEvent.ACTION_CANCEL: {
                cancelPressState();
                invalidatePoint(downPoint);
                invalidatePoint(upPoint);
                invalidate();
                return true;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Replaces any callback taken from the Context in init; passing null stops reporting.
     */
    public void setCallback(IMenuItemTap callback) {
        this.callback = callback;
    }

    /**
     * Looks in the first row, then the second, and updates only the first match; an unknown id
     * changes nothing and skips the redraw.
     */
    public void setItemState(int menuId, int itemState) {
        for (MenuDrawItem item : firstRowMenus) {
            if (item.getItemId() == menuId) {
                item.setItemState(itemState);
                invalidate();
                return;
            }
        }
        for (MenuDrawItem item : secondRowMenus) {
            if (item.getItemId() == menuId) {
                item.setItemState(itemState);
                invalidate();
                break;
            }
        }
    }

    /**
     * Only the title changes here; the item's hit rect keeps its old size until onLayout runs
     * again.
     */
    public void setItemTitle(String title, int menuId) {
        for (MenuItem menuItem : firstRowMenus) {
            if (menuItem.getItemId() == menuId) {
                menuItem.setItemTitle(title);
                invalidate();
                return;
            }
        }
        for (MenuItem menuItem : secondRowMenus) {
            if (menuItem.getItemId() == menuId) {
                menuItem.setItemTitle(title);
                invalidate();
                break;
            }
        }
    }

    /**
     * Returns null when no item has the id.
     */
    public String getItemTitle(int menuId) {
        for (MenuItem menuItem : firstRowMenus) {
            if (menuItem.getItemId() == menuId) {
                return menuItem.getItemTitle();
            }
        }

        for (MenuItem menuItem : secondRowMenus) {
            if (menuItem.getItemId() == menuId) {
                return menuItem.getItemTitle();
            }
        }
        return null;
    }

    /**
     * After a fit has run, this returns the shortened text, so a tip of "123" reads back as "99+".
     */
    public String getTipText() {
        return tipText;
    }

    /**
     * Polls every 200 ms until any earlier fit clears the flag, then stores the text under the
     * view's lock and starts a new fit. An interrupt is printed and the loop keeps waiting.
     */
    public void setTipText(String tipText) {
        // wait for previous calculation to finish
        while (isCalculateTipTextArgs.get()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isCalculateTipTextArgs.set(true);
        synchronized (this) {
            this.tipText = tipText;
        }
        resetTipTextDrawArgs();
    }

    /**
     * On an executor thread, fits a text size to friendTipRect less a side margin. It steps the
     * size down while the text is too wide, or up until it reaches that width, and then down while
     * the text is too tall. The centred baseline, the size and the text are then published
     * together.
     */
    private void resetTipTextDrawArgs() {
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                String tipText = HexMenuView.this.tipText;
                if (StringUtils.isEmpty(tipText)) {
                    isCalculateTipTextArgs.set(false);
                    return;
                }
                // For example "5" and "42" are kept as they are, and "100" becomes "99+".
                if (tipText.length() > 2) {
                    tipText = MAX_COUNT_TIP_TEXT;
                }

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                float friendTipTextSize = HexMenuView.this.friendTipTextSize;
                paint.setTextSize(friendTipTextSize);
                Rect rect = new Rect();
                paint.getTextBounds(tipText, 0, tipText.length(), rect);
                // Three-character text gets ScreenUtil.dp2px(1) on each side, and shorter text
                // gets dp2px(2).
                int sideWidth = ScreenUtil.dp2px(tipText.length() > 2 ? 1 : 2);
                int maxTextWidth = friendTipRect.width() - 2 * sideWidth;
                int maxTextHeight = friendTipRect.height() - 2 * sideWidth;
                if (maxTextWidth <= 0 || maxTextHeight <= 0) {
                    // Not laid out yet; onLayout runs the calculation again.
                    isCalculateTipTextArgs.set(false);
                    return;
                }

                // Sizes step by one unit per pass, and the bounds measured into rect decide when
                // each loop stops.
                if (rect.width() > maxTextWidth) {
                    while (rect.width() > maxTextWidth) {
                        paint.setTextSize(friendTipTextSize--);
                        paint.getTextBounds(tipText, 0, tipText.length(), rect);
                    }
                    paint.setTextSize(++friendTipTextSize);
                } else {
                    while (rect.width() < maxTextWidth) {
                        paint.setTextSize(friendTipTextSize++);
                        paint.getTextBounds(tipText, 0, tipText.length(), rect);
                    }
                    paint.setTextSize(friendTipTextSize--);
                }
                paint.getTextBounds(tipText, 0, tipText.length(), rect);
                // The height pass only shrinks the text, so the width fit above stays within
                // bounds.
                while (rect.height() > maxTextHeight) {
                    paint.setTextSize(friendTipTextSize--);
                    paint.getTextBounds(tipText, 0, tipText.length(), rect);
                }
                paint.setTextSize(friendTipTextSize);

                // The returned point is the offset from the text bounds to the baseline; adding
                // the rect's corner plus half the spare space centres the text in the badge.
                Point friendTipTextPosition = getDrawTextBasePosition(tipText, friendTipRect.width(), rect, new Point(), paint);
                friendTipTextPosition.x += (friendTipRect.left + (friendTipRect.width() - rect.width()) / 2);
                friendTipTextPosition.y += (friendTipRect.top + (friendTipRect.height() - rect.height()) / 2);
                synchronized (HexMenuView.this) {
                    HexMenuView.this.tipText = tipText;
                    HexMenuView.this.friendTipTextSize = friendTipTextSize;
                    HexMenuView.this.friendTipTextPosition = friendTipTextPosition;
                }
                // postInvalidate is used because this runs off the UI thread; the flag is cleared
                // last, so a waiting setTipText starts only after the new values are in place.
                postInvalidate();
                isCalculateTipTextArgs.set(false);
            }
        });
    }

    /**
     * Order matters: the items must exist and textSize must be set before calculateTextHeight,
     * which measures the first title at that size. Example: a 100 px hex_menu_height and 40 px
     * text give paddingTop = paddingBottom = 30.
     */
    private void init(Context context) {
        initItems(context);
        if (context instanceof IMenuItemTap) {
            callback = (IMenuItemTap) context;
        }
        textSize = context.getResources().getDimension(R.dimen.hex_menu_text_size);
        friendListBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.discuss);
        menuTextHeight = calculateTextHeight();
        int defaultTotalHeight = (int) context.getResources().getDimension(R.dimen.hex_menu_height);
        paddingTop = paddingBottom = (int) ((defaultTotalHeight - menuTextHeight) / 2f + 0.5f);
        paint.setAntiAlias(true);
	}

    /**
     * Adds the fixed items in draw order, each enabled and each with its own Rect that onLayout
     * fills in.
     */
    private void initItems(Context context) {
        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.DEVICE_ID,
                context.getString(R.string.device),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.LOAD_ID,
                context.getString(R.string.load),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.READ_ID,
                context.getString(R.string.read),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.SAVE_ID,
                context.getString(R.string.save),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.SAVE_AS_ID,
                context.getString(R.string.saveAs),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.MODIFY_ID,
                context.getString(R.string.entryModification), MenuDrawItem.STATE_NORMAL, new Rect()));

        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.BLOCK_SELECT_ID,
                context.getString(R.string.blockSelect),
                MenuDrawItem.STATE_NORMAL, new Rect()));
        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.SHARE_ID,
                context.getString(R.string.share),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        firstRowMenus.add(new MenuDrawItem(MenuItemIdDef.EXIT_ID,
                context.getString(R.string.quite),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        // 第二行列表项初始化
        secondRowMenus.add(new MenuDrawItem(MenuItemIdDef.PROGRAM_ID,
                context.getString(R.string.programming),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        secondRowMenus.add(new MenuDrawItem(MenuItemIdDef.CHECK_ID,
                context.getString(R.string.check),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        secondRowMenus.add(new MenuDrawItem(MenuItemIdDef.FILL_ID,
                context.getString(R.string.fill),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        secondRowMenus.add(new MenuDrawItem(MenuItemIdDef.BLOCK_START_ID,
                context.getString(R.string.blockStart),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        secondRowMenus.add(new MenuDrawItem(MenuItemIdDef.BLOCK_END_ID,
                context.getString(R.string.blockEnd),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        secondRowMenus.add(new MenuDrawItem(MenuItemIdDef.BLOCK_SAVE_ID,
                context.getString(R.string.blockSave),
                MenuDrawItem.STATE_NORMAL, new Rect()));

        secondRowMenus.add(new MenuDrawItem(MenuItemIdDef.CHECK_PIN_ID,
                context.getString(R.string.chkPin),
                MenuDrawItem.STATE_NORMAL, new Rect()));
    }

    /**
     * Compute and set the item's rect based on start position x and y
     */
    private void setItemRect(MenuDrawItem item, int x, int y){
        Rect rect = item.getItemRect();
        rect.left = x;
        rect.top = y;
        temRect = getTextRect(temRect, item.getItemTitle());
        // Width is the text width plus paddingLeft on both sides, and height is the text plus
        // paddingTop above and below; a 100-wide title with paddingLeft 15 gives a 130-wide rect.
        rect.right = rect.left + temRect.width() + paddingLeft * 2;
        rect.bottom = rect.top + menuTextHeight + paddingTop * 2;
    }

    /**
     * Pressed items go back to STATE_NORMAL. Items in STATE_INVALIDATE keep their state.
     */
    private void cancelPressState() {
        for (MenuDrawItem item : firstRowMenus) {
            if (MenuDrawItem.STATE_INVALIDATE != item.getItemState()) {
                item.setItemState(MenuDrawItem.STATE_NORMAL);
            }
        }
        for (MenuDrawItem item : secondRowMenus) {
            if (MenuDrawItem.STATE_INVALIDATE != item.getItemState()) {
                item.setItemState(MenuDrawItem.STATE_NORMAL);
            }
        }
    }

    /**
     * True when both points are set and one item's rect, or the icon's area, holds both of them; a
     * slide from one item to another fails.
     */
    private boolean isMenuTap(Point downPoint, Point upPoint) {
        if (!isPointValidate(downPoint) || !isPointValidate(upPoint)) {
            return false;
        }
        for (MenuDrawItem item : firstRowMenus) {
            if (item.isPointInRect(downPoint) && item.isPointInRect(upPoint)) {
                return true;
            }
        }
        for (MenuDrawItem item : secondRowMenus) {
            if (item.isPointInRect(downPoint) && item.isPointInRect(upPoint)) {
                return true;
            }
        }
        return isTapFriendItem(downPoint) && isTapFriendItem(upPoint);
    }

    /**
     * Points on the edges count as inside.
     */
    private boolean isTapFriendItem(Point point) {
        return point.x >= friendListItemRect.left && point.x <= friendListItemRect.right
                && point.y >= friendListItemRect.top && point.y <= friendListItemRect.bottom;
    }

    /**
     * The first row is searched first; returns null for the icon or empty space, which ACTION_UP
     * then checks against the icon's area.
     */
    private MenuDrawItem getPressItemWithPoint(Point point) {
        for (MenuDrawItem item : firstRowMenus) {
            if (item.isPointInRect(point)) {
                return item;
            }
        }
        for (MenuDrawItem item : secondRowMenus) {
            if (item.isPointInRect(point)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Rejects null and any point reset to -1; a valid point has both coordinates at 0 or more.
     */
    private boolean isPointValidate(Point point) {
        return null != point && point.x > INVALIDATE_POINT_VALUE && point.y > INVALIDATE_POINT_VALUE;
    }

    private void invalidatePoint(Point point) {
        point.y = INVALIDATE_POINT_VALUE;
        point.x = INVALIDATE_POINT_VALUE;
    }

    /**
     * Writes into the given rect and returns it; the bounds use whatever text size the paint
     * currently has.
     */
    private Rect getTextRect(Rect rect, String text){
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Falls back to a two-character bracket string when there are no items.
     */
    private int calculateTextHeight() {
        Rect rect = new Rect();
        paint.setTextSize(textSize);
        String title = "【】";
        if (firstRowMenus.size() > 0){
            title = firstRowMenus.get(0).getItemTitle();
        }
        paint.getTextBounds(title, 0, title.length(), rect);
        return rect.height();
    }

    /**
     * Sums the title bound widths at textSize, with no padding; it also leaves textSize on the
     * paint for the setItemRect calls that follow in onLayout.
     */
    private int calculateAllFirstRowMenuTextWidth() {
        int width = 0;
        paint.setTextSize(textSize);
        for (int i = 0; i < firstRowMenus.size(); i++) {
            String title = firstRowMenus.get(i).getItemTitle();
            paint.getTextBounds(title, 0, title.length(), temRect);
            width += temRect.width();
        }
        return width;
    }

    /**
     * Returns offsets from an area's top-left to the draw baseline. y is minus the bounds top,
     * which is negative above the baseline, so a glyph top 30 above the baseline gives y 30. x
     * cancels the left bearing only when the text is narrower than areaWidth. Measuring also fills
     * rect, and on any failure the exception is printed and point is returned unchanged.
     */
    private Point getDrawTextBasePosition(String text, int areaWidth, Rect rect, Point point, Paint paint) {
        try {
            paint.getTextBounds(text, 0, text.length(), rect);
            point.y = (0 - rect.top);
            if (areaWidth > rect.width()) {
                point.x = 0 - rect.left;
            } else {
                point.x = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }
}
