/*
 * Search row whose item is an Integer type code, with caller-supplied priority.
 */
package com.lanmerel.femv2.rongcloud.viewModel;

public class SearchShowMorModel extends SearchModel<Integer> {

    public SearchShowMorModel(Integer type, int group_type, int priority) {
        super(type, group_type);
        this.priority = priority;
    }
}
