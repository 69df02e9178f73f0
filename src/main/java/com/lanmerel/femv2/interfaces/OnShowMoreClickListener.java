/*
 * Callback that receives the search type whose show-more entry was tapped.
 */
package com.lanmerel.femv2.interfaces;

public interface OnShowMoreClickListener {
    void onSearchShowMoreClicked(int searchType);
}
