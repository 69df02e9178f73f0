package com.lanmerel.femv2.rongcloud.viewModel;

/**
 * A contact or conversation that can be checked in a pick list.
 */
public class CheckableContactModel<T> {
    private final T bean;
    private boolean checked;

    public CheckableContactModel(T bean) {
        this.bean = bean;
    }
}
