// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversationlist.ConversationListFragment): the
// conversation list screen: a RecyclerView inside a SmartRefreshLayout, fed by
// ConversationListViewModel through the registered conversation providers. The view is the app's
// layout "rc_conversationlist_fragment" when it has one (its first RecyclerView, inside its first
// SmartRefreshLayout or one put around it), else built in code. A click opens the conversation
// (RouteUtils) unless the ConversationListBehaviorListener takes it; a long click offers
// pin/unpin and remove (through IMCenter, so every list reloads).
package io.rong.imkit.conversationlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.IMCenter;
import io.rong.imkit.config.ConversationListBehaviorListener;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.viewmodel.ConversationListViewModel;
import io.rong.imkit.utils.AppResources;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.widget.adapter.BaseAdapter;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imkit.widget.dialog.OptionsPopupDialog;
import io.rong.imkit.widget.refresh.SmartRefreshLayout;
import io.rong.imkit.widget.refresh.api.RefreshLayout;
import io.rong.imkit.widget.refresh.listener.OnRefreshListener;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class ConversationListFragment extends Fragment implements BaseAdapter.OnItemClickListener {
    protected BaseAdapter<BaseUiConversation> mAdapter;
    protected RecyclerView mList;
    protected SmartRefreshLayout mRefreshLayout;
    protected ConversationListViewModel mConversationListViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        int layout = AppResources.layout(context, "rc_conversationlist_fragment");
        if (layout != 0) {
            View root = inflater.inflate(layout, container, false);
            mRefreshLayout = AppResources.findFirst(root, SmartRefreshLayout.class);
            mList = AppResources.findFirst(root, RecyclerView.class);
            if (mList != null && mRefreshLayout == null && mList.getParent() instanceof ViewGroup) {
                // The list always sits in a refresh layout: put one in its place.
                ViewGroup parent = (ViewGroup) mList.getParent();
                int index = parent.indexOfChild(mList);
                ViewGroup.LayoutParams params = mList.getLayoutParams();
                parent.removeView(mList);
                mRefreshLayout = new SmartRefreshLayout(context);
                mRefreshLayout.addView(mList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parent.addView(mRefreshLayout, index, params);
            }
            if (mList != null && mRefreshLayout != null) {
                return root;
            }
        }
        mRefreshLayout = new SmartRefreshLayout(context);
        mRefreshLayout.setId(AppResources.id(context, "rc_refresh"));
        mList = new RecyclerView(context);
        mList.setId(AppResources.id(context, "rc_conversation_list"));
        mRefreshLayout.addView(mList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mRefreshLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new BaseAdapter<>(RongConfigCenter.conversationListConfig().getProviderManager(), null);
        mAdapter.setItemClickListener(this);
        mList.setLayoutManager(new LinearLayoutManager(requireContext()));
        mList.setAdapter(mAdapter);
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    if (mConversationListViewModel != null) {
                        mConversationListViewModel.getConversationList(false, false, 0);
                    }
                    refreshLayout.finishRefresh();
                }
            });
        }
        subscribeUi();
    }

    /** Feeds the adapter from the view model. */
    protected void subscribeUi() {
        mConversationListViewModel = new ViewModelProvider(this).get(ConversationListViewModel.class);
        mConversationListViewModel.getConversationListLiveData().observe(getViewLifecycleOwner(),
                new Observer<List<BaseUiConversation>>() {
                    @Override
                    public void onChanged(List<BaseUiConversation> list) {
                        mAdapter.setDataCollection(list);
                    }
                });
        mConversationListViewModel.getConversationList(false, false, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mConversationListViewModel != null) {
            mConversationListViewModel.getConversationList(false, false, 0);
        }
    }

    @Override
    public void onItemClick(View view, ViewHolder holder, int position) {
        BaseUiConversation item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        ConversationListBehaviorListener behavior = RongConfigCenter.conversationListConfig().getBehaviorListener();
        if (behavior != null && behavior.onConversationClick(view.getContext(), view, item)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", item.mCore.getConversationTitle());
        RouteUtils.routeToConversationActivity(view.getContext(), item.mCore.getConversationType(),
                item.mCore.getTargetId(), bundle);
    }

    @Override
    public boolean onItemLongClick(View view, ViewHolder holder, int position) {
        final BaseUiConversation item = mAdapter.getItem(position);
        if (item == null) {
            return false;
        }
        ConversationListBehaviorListener behavior = RongConfigCenter.conversationListConfig().getBehaviorListener();
        if (behavior != null && behavior.onConversationLongClick(view.getContext(), view, item)) {
            return true;
        }
        Context context = view.getContext();
        final boolean top = item.mCore.isTop();
        String[] options = {
                top ? AppResources.string(context, "rc_conversation_list_dialog_cancel_top", "Unpin")
                        : AppResources.string(context, "rc_conversation_list_dialog_set_top", "Pin"),
                AppResources.string(context, "rc_conversation_list_dialog_remove", "Remove")
        };
        final Conversation.ConversationType type = item.mCore.getConversationType();
        final String targetId = item.mCore.getTargetId();
        OptionsPopupDialog.newInstance(context, options).setOptionsPopupDialogListener(
                new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // IMCenter tells the list view models, which reload.
                        if (which == 0) {
                            IMCenter.getInstance().setConversationToTop(type, targetId, !top, false, null);
                        } else {
                            IMCenter.getInstance().removeConversation(type, targetId, null);
                        }
                    }
                }).show();
        return true;
    }
}
