// Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.refresh.listener.OnRefreshListener).
package io.rong.imkit.widget.refresh.listener;

import io.rong.imkit.widget.refresh.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
