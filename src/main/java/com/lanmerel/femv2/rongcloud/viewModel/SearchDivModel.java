/*
 * Search row holding any item, with a caller-supplied priority set on the base.
 */
package com.lanmerel.femv2.rongcloud.viewModel;

public class SearchDivModel extends SearchModel {
    public SearchDivModel(Object item, int group_type, int priority) {
        super(item, group_type);
        this.priority = priority;
    }
}
