/*
 * Lets the logged-in user pick a friend to share content with. onCreate copies the launching
 * intent's extras into fields and attaches an empty adapter, and loadData fills it with the friend
 * list. Tapping a friend sends a text message when contentType is "1" or an
 * OrderInformationMessage when it is "11" through RongIM. After a successful send, dialogForShare
 * offers to continue chatting or go back, and both choices close this screen.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.FriendListAdapter;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.femv2.model.tech.UserInfoManager;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.message.OrderInformationMessage;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Map;
import java.util.TreeMap;

public class FriendListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

	/**
	 * content, link and title make up the text message. The goods fields make up the order
	 * message.
	 */
	String content = "";
	String link = "";
	String action = "";
	String contentType = "";
	String title = "";
	String attachType = "";
	String goodsId = "";
	String goodsTitle = "";
	String goodsDesc = "";
	String goodsLink = "";
	String goodsPic = "";

	private ExpandableListView mFriendListView;
	private FriendListAdapter mFriendListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);
		
		Intent this_intent = getIntent();
		if(this_intent != null){
			// For a missing extra, getStringExtra returns null, which replaces the "" default
			// except for content, link and title, which stay "".
			content = orEmpty(this_intent.getStringExtra("content"));
			link = orEmpty(this_intent.getStringExtra("link"));
			action = this_intent.getStringExtra("action");
			contentType = this_intent.getStringExtra("contentType");
			title = orEmpty(this_intent.getStringExtra("title"));
			attachType = this_intent.getStringExtra("attachType");
			goodsId = this_intent.getStringExtra("goodsId");
			goodsTitle = this_intent.getStringExtra("goodsTitle");
			goodsDesc = this_intent.getStringExtra("goodsDesc");
			goodsLink = this_intent.getStringExtra("goodsLink");
			goodsPic = this_intent.getStringExtra("goodsPic");
		}

		mFriendListView = (ExpandableListView)findViewById(R.id.activity_friend_listview);
		// Starts with two empty TreeMaps. loadData later hands the friend map to setData.
		mFriendListAdapter = new FriendListAdapter(this, new TreeMap<>(), new TreeMap<>());
		mFriendListAdapter.setListView(mFriendListView);
		mFriendListView.setAdapter(mFriendListAdapter);
		mFriendListView.setOnChildClickListener(this);

		// Called after the adapter is attached, so the callback always has an adapter to fill.
		loadData();
	}

	private static String orEmpty(String s){
		return s == null ? "" : s;
	}

	private void loadData(){
		// When nobody is logged in, the list stays empty and no error is shown.
		if(!UserLoginManager.getInstance().isLogin()) return;
		LoginInfo loginInfo = UserLoginManager.getInstance().getLoginInfo();
		String userId = String.valueOf(loginInfo.getUserId());
		UserInfoManager.getFriends(loginInfo.getUserId(), new UserInfoManager.Callback() {
			@Override
			public void onSuccess(Object obj, boolean fromServer) {
				// fromServer is not checked, so every result is handed to the adapter as it arrives.
				mFriendListAdapter.setData((Map)obj);
			}

			@Override
			public void onError(String errString, boolean serverErr) {
				// Only server errors show a toast, using errString or a default text when it is
				// null. Other errors are ignored.
				if(serverErr){
					ToastUtil.showTipMessage(FriendListActivity.this, errString == null? getString(R.string.loadDataFailed) : errString);
				}
			}
		});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Each child in the adapter is expected to be a UserInfo. Its id becomes the message
		// target.
		UserInfo userInfo = (UserInfo)mFriendListAdapter.getChild(groupPosition, childPosition);
		final String targetUserId = String.valueOf(userInfo.getUserId());
		final String nickName = userInfo.getNickName();

		// equals on the literal tolerates a null contentType. Any value other than "1" or "11"
		// sends nothing, but the click still counts as handled.
		if("1".equals(contentType)) {
			// Parts are joined by newlines: title "A", content "B" and link "C" give "A\nB\nC". A
			// missing part is empty.
			TextMessage textMessage = TextMessage.obtain(title + "\n" + content + "\n" + link);
			Message message = Message.obtain(targetUserId, Conversation.ConversationType.PRIVATE, textMessage);

			RongIM.getInstance().sendMessage(message, "时间自定义消息1111", null, new IRongCallback.ISendMessageCallback() {
				@Override
				public void onAttached(Message message) {
				}

				@Override
				public void onSuccess(Message message) {
					dialogForShare(targetUserId, nickName);
				}

				@Override
				public void onError(Message message, RongIMClient.ErrorCode errorCode) {
					// A failed text send closes the screen. A failed order send below leaves it
					// open.
					FriendListActivity.this.finish();
				}
			});
		} else if("11".equals(contentType)) {
			// Built from the goods extras and the target id, with "1" as the last argument and as
			// the send status.
			OrderInformationMessage orderInformationMessage = new OrderInformationMessage(goodsTitle, goodsPic, goodsId, goodsLink, goodsDesc, targetUserId, "1");
			orderInformationMessage.setMsgsendstatus("1");
			Message message = Message.obtain(targetUserId, Conversation.ConversationType.PRIVATE, orderInformationMessage);
			RongIM.getInstance().sendMessage(message, "自定义消息", null, new IRongCallback.ISendMessageCallback() {
				@Override
				public void onAttached(Message message) {}

				@Override
				public void onSuccess(Message message) {
					dialogForShare(targetUserId, nickName);
				}

				@Override
				public void onError(Message message, RongIMClient.ErrorCode errorCode) {}
			});
		}
		// Returning true marks the child click as handled.
		return true;
	}
	/**
	 * Shows a yes/no dialog after a successful share. Button 0 opens a private chat with the
	 * friend, and button 1 only returns. Both dismiss the dialog and finish this activity.
	 */
	private void dialogForShare(final String targetUserId, final String nickName){
		final YesNoDlg dialog = new YesNoDlg(FriendListActivity.this);
		dialog.setTitle("提示");
		dialog.show();
		dialog.setMsg("分享成功");
		dialog.setBtnTitles("继续聊天", "返回");
		dialog.setCallback(new IDlgBtnSelCallback() {
			@Override
			public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
				if (btnIndex == 0) {
					RongIM.getInstance().startConversation(FriendListActivity.this, Conversation.ConversationType.PRIVATE, targetUserId, nickName);
					dialog.dismiss();
					finish();
				} else if (btnIndex == 1) {
					dialog.dismiss();
					finish();
				}
			}
		});
	}
}
