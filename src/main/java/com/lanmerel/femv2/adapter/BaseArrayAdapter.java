package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base list adapter that keeps untyped items in mObjects for subclasses to render.
 */
public abstract class BaseArrayAdapter extends BaseAdapter {
    /**
     * Contains the list of objects that represent the data of this adapter.
     */
    public List<Object> mObjects;

    /**
     * Lock used to modify the content of {@link #mObjects}. Any write operation
     * performed on the array should be synchronized on this lock.
     */
    public final Object mLock = new Object();

    /**
     * Inflater used to create the item views of this adapter.
     */
    public LayoutInflater mInflater;

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called
     * whenever {@link #mObjects} is modified.
     */
    public boolean mNotifyOnChange = true;

    private Context mContext;


    public BaseArrayAdapter(Context context) {
        init(context, new ArrayList<Object>());
    }

    /**
     * The given list is used as is, not copied, so later changes by the caller show up in the
     * adapter.
     */
    public BaseArrayAdapter(Context context, List<Object> objects) {
        init(context, objects);
    }


    /**
     * Arrays.asList returns a fixed-size list backed by the array, so add, remove and clear on
     * this adapter throw UnsupportedOperationException.
     */
    public BaseArrayAdapter(Context context, Object[] objects) {
        init(context, Arrays.asList(objects));
    }

    /**
     * Writes lock on mLock but never call notifyDataSetChanged; the caller must notify after
     * changing items.
     */
    public void add(Object object) {
        synchronized (mLock) {
            mObjects.add(object);
        }
    }

    public void addAll(Collection<? extends Object> collection) {
        synchronized (mLock) {
            mObjects.addAll(collection);
        }
    }

    public void addAll(Object... items) {
        synchronized (mLock) {
            Collections.addAll(mObjects, items);
        }
    }

    public void insert(Object object, int index) {
        synchronized (mLock) {
            mObjects.add(index, object);
        }
    }

    public void remove(Object object) {
        synchronized (mLock) {
            mObjects.remove(object);
        }
    }

    public void clear() {
        synchronized (mLock) {
            mObjects.clear();
        }
    }

    /**
     * Sorts mObjects in place.
     */
    public void sort(List<Object> srcItems, Comparator<? super Object> comparator) {
        synchronized (mLock) {
            Collections.sort(mObjects, comparator);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Every notify turns mNotifyOnChange back on.
        mNotifyOnChange = true;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    private void init(Context context, List<Object> objects) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mObjects = objects;
    }

    public Context getContext() {
        return mContext;
    }
}
