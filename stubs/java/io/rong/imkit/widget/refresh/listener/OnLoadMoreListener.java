// Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.refresh.listener.OnLoadMoreListener).
package io.rong.imkit.widget.refresh.listener;

import io.rong.imkit.widget.refresh.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
