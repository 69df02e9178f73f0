/*
 * Republishes the values of one source LiveData at a time as its own value, watching that source
 * only while this LiveData has active observers. onActive attaches the shared observer, onInactive
 * detaches it, and setSource swaps sources by detaching from the old one and attaching to the new
 * one only when already active.
 */
package com.lanmerel.femv2.rongcloud.bean;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class SingleSourceLiveData<T> extends MutableLiveData<T> {
    private LiveData<T> lastSource;
    private T lastData; // 保存最后一次的数据
    private final Observer<T> observer = new Observer<T>() {
        @Override
        public void onChanged(T t) {
            // Drops a value that is the same instance as the last one forwarded, while null always
            // passes. lastData is kept across setSource, so a new source emitting that same
            // instance is dropped too.
            if (t == null || t != lastData) { // 简单去重逻辑
                lastData = t;
                setValue(t);
            }
        }
    };

    public void setSource(LiveData<T> souceLiveData) {
        if (lastSource != souceLiveData) {
            // 如果源数据变了，先移除之前的观察者
            if (lastSource != null) {
                lastSource.removeObserver(observer);
            }
            lastSource = souceLiveData;
            // 如果当前LiveData是激活状态，则观察新的源数据
            if (lastSource != null && hasActiveObservers()) {
                lastSource.observeForever(observer);
            }
        }

    }

    @Override
    protected void onActive() {
        super.onActive();
        try {
            if (lastSource != null) {
                lastSource.observeForever(observer);
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (lastSource != null) {
            lastSource.removeObserver(observer);
        }
    }
}
