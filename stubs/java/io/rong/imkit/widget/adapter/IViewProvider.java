// Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.adapter.IViewProvider): makes and fills
// the row of the chat lists for the items it accepts.
package io.rong.imkit.widget.adapter;

import android.view.ViewGroup;

import java.util.List;

public interface IViewProvider<T> {
    boolean isItemViewType(T item);

    ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(ViewHolder holder, T item, int position, List<T> list, IViewProviderListener<T> listener);
}
