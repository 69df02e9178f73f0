/*
 * Section title row keyed by an Integer type code, with caller-supplied priority.
 */
package com.lanmerel.femv2.rongcloud.viewModel;

/**
 * 分栏标题
 */
public class SearchTitleModel extends SearchModel<Integer> {

    public SearchTitleModel(Integer type, int group_type, int priority) {
        super(type, group_type);
        this.priority = priority;
    }
}
