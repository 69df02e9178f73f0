// Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.refresh.api.RefreshLayout): a list
// container that reports pull-down (refresh) and pull-up (load more) gestures.
package io.rong.imkit.widget.refresh.api;

import io.rong.imkit.widget.refresh.listener.OnLoadMoreListener;
import io.rong.imkit.widget.refresh.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /** Starts a refresh as if the user had pulled down. */
    boolean autoRefresh();

    /** Starts loading more as if the user had pulled up. */
    boolean autoLoadMore();
}
