// Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.adapter.IViewProviderListener): lets a
// list item report clicks on its parts back to the screen that shows the list.
package io.rong.imkit.widget.adapter;

public interface IViewProviderListener<T> {
    void onViewClick(int clickType, T data);

    boolean onViewLongClick(int clickType, T data);
}
