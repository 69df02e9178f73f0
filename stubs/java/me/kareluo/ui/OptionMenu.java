/*
 * Stand-in for the me.kareluo.ui library (popup and option menu widgets). OptionMenu is one entry
 * of an option menu; here it only carries the title that OptionMenuView shows for it.
 */
package me.kareluo.ui;

public class OptionMenu {

    private final CharSequence mTitle;

    public OptionMenu(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
