package com.lanmerel.femv2.rongcloud.viewModel;

/**
 * A row of the search results: the item it shows, its group and its sort priority.
 */
public class SearchModel<T> {
    protected final T item;
    protected final int groupType;
    protected int priority;

    public SearchModel(T item, int group_type) {
        this.item = item;
        this.groupType = group_type;
    }
}
