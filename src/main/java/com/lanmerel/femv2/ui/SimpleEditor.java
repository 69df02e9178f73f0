/*
 * A text field that keeps a selection at least one character wide and turns short taps into column
 * picks sent to a callback. It consumes touch events itself, so taps reach only proUpEvent.
 * proUpEvent maps the down x position to one of 39 columns and passes the view's tag and that
 * column to the callback. onSelectionChanged adjusts each selection with setSelection, which runs
 * it again until the range stops changing.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

public class SimpleEditor extends EditText {

    /**
     * Largest distance in pixels between down and up points that still counts as a tap.
     */
    private static int POINT_MAX_DISTANCE = 20;

    private int off = 0;

    private int start = 0, end = 0;

    private ISimpleEditorCallback mCallback;

    private Point mDownPoint, mUpPoint;

    private boolean isEditor = false;

    public SimpleEditor(Context context) {
        this(context, null);
    }

    public SimpleEditor(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The hosting context becomes the default callback when it implements the interface;
        // setCallback can replace it.
        if (context instanceof ISimpleEditorCallback) {
            mCallback = (ISimpleEditorCallback) context;
        }
        mDownPoint = new Point();
        mUpPoint = new Point();

        setLongClickable(false);
        setTextIsSelectable(false);
        // Returning false from onCreateActionMode means no selection toolbar is ever shown.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
    }

    public void setEditable(boolean isEditor) {
        this.isEditor = isEditor;
    }

    public boolean isEditable() {
        return isEditor;
    }

    public void setCallback(ISimpleEditorCallback callback) {
        this.mCallback = callback;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        System.out.println("selStart:" + selStart + ",selEnd:" + selEnd);
        final int len = getText().length();
        if (len > 0) {
            // A caret at or past the end is moved to select the last character instead.
            if (selEnd >= len) {
                setSelection(len - 1, len);
                return;
            }
            // A bare caret is widened to one character, so a caret at 3 becomes 3–4. A caret at 4
            // becomes 4–5, and the rerun shifts that to 5–6.
            if (selStart == selEnd) {
                if (0 == selStart) {
                    start = 0;
                    end = 1;
                } else {
                    start = selStart;
                    end = selEnd + 1;
                }
                setSelection(start, end);
            } else if (selStart == 4) {
                setSelection(selStart + 1, selEnd + 1);
            } else if (selStart - 4 >= 5 && (selStart - 4) % 5 == 0) {
                setSelection(selStart + 1, selEnd + 1);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPoint.x = (int) event.getX();
                mDownPoint.y = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                mUpPoint.x = (int) event.getX();
                mUpPoint.y = (int) event.getY();

                proUpEvent(mDownPoint, mUpPoint);
                break;
        }
        // Returning true without calling super keeps EditText's own touch handling from running.
        return true;
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        return false;
    }

    private void proUpEvent(Point down, Point up) {
        // Straight-line pixel distance between the down and up points.
        double upDownDistance = Math.sqrt(Math.pow(down.x - up.x, 2)
                + Math.pow(down.y - up.y, 2));
        if (upDownDistance < POINT_MAX_DISTANCE) {
            // the view width is split into 39 character columns
            int charSelIndex = (int) ((double) down.x / ((double) getWidth() / 39) + 0.5);
            Log.e("SimpleEditor", "charSelIndex:" + charSelIndex);
            if (mCallback != null) {
                // The view's tag must hold an Integer. The column is capped at 38, the last of the
                // 39.
                mCallback.selectIndex((Integer) getTag(), Math.min(38, charSelIndex));
            }
        }
    }

    public interface ISimpleEditorCallback {
        void selectIndex(int pos, int index);
    }
}
