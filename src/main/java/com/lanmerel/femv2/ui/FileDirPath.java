/*
 * A LinearLayout that keeps a root path and a current path, each replaced outright by its setter.
 * Every constructor ends in init; the shorter ones pass null attributes, a zero style attribute
 * and a zero style resource.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FileDirPath extends LinearLayout {

    private String mRootPath;
    private String mCurrentPath;

    public FileDirPath(Context context) {
        this(context, null);
    }

    public FileDirPath(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileDirPath(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Needs the four-argument LinearLayout constructor, which is available from API level 21.
     */
    public FileDirPath(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setRootPath(String rootPath){
        mRootPath = rootPath;
    }

    public void setCurrentPath(String currentPath){
          mCurrentPath = currentPath;
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
    }

}
