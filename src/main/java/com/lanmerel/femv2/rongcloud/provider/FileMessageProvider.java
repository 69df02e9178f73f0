/*
 * Renders file messages in a RongCloud conversation and handles taps and long presses on them,
 * leaving the row layout to the superclass. A tap opens a preview screen chosen by file type, and
 * passes the file content, the message and its progress as extras. A long press builds an option
 * list that depends on send status, sender, message age and conversation type, then acts on the
 * chosen label: delete, reference, recall, or opening the contact list. Two dialog builders let
 * the user pick a friend or a group and send the file there. They share the dialog fields, the
 * static isFriend flag and the loading dialog, and they need mContext, which newView sets.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.tech.ConversationActivity;
import com.lanmerel.femv2.activity.tech.HexFilePreviewActivity;
import com.lanmerel.femv2.adapter.FriendListAdapter;
import com.lanmerel.femv2.adapter.GroupListAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.model.tech.GroupInfo;
import com.lanmerel.femv2.model.tech.UserInfo;
import com.lanmerel.femv2.ui.SearchEditText;
import com.lanmerel.femv2.utils.ToastUtil;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.FilePreviewActivity;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.util.List;

/**
 * showProgress is false, so the kit draws no send progress for this row; showReadState is true, so
 * read receipts are shown.
 */
@ProviderTag(messageContent = FileMessage.class, showProgress = false, showReadState = true)
public class FileMessageProvider extends FileMessageItemProvider {

    /**
     * Result codes of getFileDownloadInfo: DOWNLOADED when the local copy exists on disk,
     * UNDOWNLOAD otherwise.
     */
    private final int DOWNLOADED = 0;
    private final int UNDOWNLOAD = 1;

    private List<GroupInfo> groupInfoList;

    /**
     * Static, so every instance of this provider shares it. It is true while a dialog lists
     * friends and false once the group list is chosen. The list click handlers read it to pick a
     * PRIVATE or GROUP conversation.
     */
    static boolean isFriend;

    private List<UserInfo> infos;

    /**
     * At most one picker dialog is kept. Each builder cancels and replaces the previous one, and a
     * successful send clears it.
     */
    private Dialog mFriendListDialog;

    private FriendListAdapter mFriendListAddapter;

    private GroupListAdapter mGroupListAdapter;

    /**
     * The loading dialog shown during a send. showLoadingDialog and closeLoadingDialog keep at
     * most one open at a time.
     */
    private Dialog mLoadDialog;

    /**
     * Taken from the last newView call and used to build the dialogs, so a dialog can only be
     * built after at least one row has been created.
     */
    private Context mContext;

    private static class ViewHolder {
        TextView fileName;
        TextView fileSize;
        ImageView fileTypeImage;
        ProgressBar fileUploadProgress;
        TextView download;
        TextView cancleDownload;
        TextView forward;
        TextView delete;
        RelativeLayout cancelButton;
        LinearLayout message;
        TextView canceledMessage;
    }

    /**
     * Records the context for later dialog building, then returns the superclass's view unchanged.
     */
    @Override
    public View newView(Context context, final ViewGroup group) {

        mContext = context;

        View view = super.newView(context, group);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, FileMessage content, UIMessage message) {
        Intent intent;
        content.getExtra();

        // The type is lowercased before it is compared, so "BIN" and "Yh" both go to
        // HexFilePreviewActivity. An empty or null type and any other value, such as "pdf", open
        // the kit's FilePreviewActivity.
        String type = content.getType();
        if (!TextUtils.isEmpty(type)) {
            if (type.toLowerCase().equals("yh") || type.toLowerCase().equals("bin")) {
                intent = new Intent((view.getContext()), HexFilePreviewActivity.class);
            } else {
                intent = new Intent(view.getContext(), FilePreviewActivity.class);
            }
        } else {
            intent = new Intent(view.getContext(), FilePreviewActivity.class);
        }

        // Both preview activities get the same three extras, keyed "FileMessage", "Message" and
        // "Progress".
        intent.putExtra("FileMessage", content);
        intent.putExtra("Message", message.getMessage());
        intent.putExtra("Progress", message.getProgress());
        view.getContext().startActivity(intent);
    }

    /**
     * Picks which options to show from the send status, the sender, the message age and the
     * conversation type. The chosen option is matched by its label text and then acted on.
     */
    @Override
    public void onItemLongClick(View view, int position, FileMessage content, UIMessage message) {


        String[] items;

        // getDeltaTime is the offset between the local clock and the server clock. Subtracting it
        // puts now on the same clock as getSentTime, so the age check below compares like with
        // like.
        long deltaTime = RongIM.getInstance().getDeltaTime();

        long normalTime = System.currentTimeMillis() - deltaTime;

        // Recall stays enabled if the boolean resource is missing. The interval is read but not
        // used; the 30-second limit below is fixed.
        boolean enableMessageRecall = true;
        try {
            enableMessageRecall = AppContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
            AppContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);
        } catch (Resources.NotFoundException e) {
            RLog.e("FileMessageItemProvider", "rc_message_recall_interval not configure in rc_config.xml");
            e.printStackTrace();
        }

        // No options while the file is still being sent
        if (message.getSentStatus().equals(Message.SentStatus.SENDING) && message.getProgress() < 100) {
            // While the upload is below 100% no dialog opens, so the message cannot be deleted or
            // recalled mid-send.
            return;
        } else if (!enableMessageRecall || (((normalTime - message.getSentTime()) / 1000) >= 30) || !message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())
                || message.getConversationType().equals(Conversation.ConversationType.CUSTOMER_SERVICE) || message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                || message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE) || message.getConversationType().equals(Conversation.ConversationType.SYSTEM)
                || message.getConversationType().equals(Conversation.ConversationType.CHATROOM)) {
            // No recall option when recall is disabled, the message is at least 30 seconds old,
            // another user sent it, or the conversation is customer service, public service,
            // system or chatroom. For example, a message sent 45 seconds ago gives 45 >= 30, so
            // only delete, reference and the translate entry appear.
            items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),view.getContext().getString(R.string.rc_reference), view.getContext().getResources().getString(R.string.translate)};
        } else {
            // Own message under 30 seconds old in an ordinary conversation: recall is added as the
            // third of four items.
            items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),view.getContext().getString(R.string.rc_reference), view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall),view.getContext().getResources().getString(R.string.translate)};
        }

        // The two arrays place items at different positions, so the listener compares label text
        // rather than the index it receives.
        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // Cancels any pending upload before deleting the message locally by its id. A null
                // callback means the outcome is not reported.
                if (items[which].equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete))) {
                    RongIM.getInstance().cancelSendMediaMessage(message.getMessage(),
                            null);
                    RongIM.getInstance().deleteMessages(
                            new int[]{message.getMessageId()}, null);

                }
                else if (items[which].equals(view.getContext().getResources().getString(R.string.translate))) {

                    try {
                        // Opens the contact list with activity_type_key 1 and request code 32. The
                        // content is stored in ConversationActivity first, so that activity can
                        // send it when the result comes back. Any exception, such as a context
                        // that is not an Activity, is caught and printed.
                        Intent intent = new Intent(view.getContext(), RongContactListActivity.class);
                        intent.putExtra("activity_type_key", 1);
                        if(view.getContext() instanceof ConversationActivity){
                            ((ConversationActivity)view.getContext()).setMsgContent(message.getContent());
                        }
                        ((Activity) view.getContext()).startActivityForResult(intent, 32);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
                else if (items[which].equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall))) {
                    // Recall uses the superclass's push content for the recall notice.
                    recallMsg(view.getContext(), message);
                }                    else if (items[which].equals(view.getContext().getResources().getString(R.string.rc_reference))) {
                    ((ConversationActivity)view.getContext()).showReference(message);
                }
            }
        }).show();
    }
    private void recallMsg(Context context, final UIMessage uiMessage) {
        RongIM.getInstance().recallMessage(uiMessage.getMessage(), getPushContent(context, uiMessage));
    }
    /**
     * The file counts as downloaded only if it has a local path and that file exists on disk.
     */
    private int getFileDownloadInfo(FileMessage content) {
        if (content.getLocalPath() != null && new File(content.getLocalPath().getPath()).exists()) {
            return DOWNLOADED;
        }
        return UNDOWNLOAD;
    }

    /**
     * Shows a full-screen friend or group picker. Picking an entry sends a new file message built
     * from this file's local copy, behind a loading dialog.
     */
    private void showFriendListDialog(final FileMessage mFileMessage) {

        // Each new picker starts in friend mode. The group button switches this shared flag to
        // false.
        isFriend = true;
        if (mFriendListDialog != null) {
            mFriendListDialog.cancel();
            mFriendListDialog = null;
        }

        mFriendListDialog = new Dialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.friend_list_dialog, null);
        final View groupSelect = (View) view.findViewById(R.id.groupSelect);
        SearchEditText mFilterEdit = (SearchEditText) view.findViewById(R.id.filter_edit);
        final ListView mFriendListView = (ListView) view.findViewById(R.id.friend_list);

        groupSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to groups hides the group button, so the switch happens once per
                // dialog.
                isFriend = false;
                groupSelect.setVisibility(View.GONE);

                groupInfoList = null;
                if(groupInfoList!=null && groupInfoList.size()>0)
                {
                    mGroupListAdapter = new GroupListAdapter(mContext);
                    mGroupListAdapter.setData(groupInfoList);
                }

                // The list's adapter becomes mGroupListAdapter, whatever value that field holds at
                // this point.
                mFriendListView.setAdapter(mGroupListAdapter);
            }
        });

        infos = null;
        mFilterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The handler starts the loading dialog first, and the send callbacks close it on success
        // or error.
        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showLoadingDialog(mContext.getString(R.string.translatingFile));

                Message message;
                Conversation.ConversationType mConversationType;
                // In friend mode the target id stays the empty string. In group mode it is the
                // clicked GroupInfo's id as a string.
                String mTargetId = "";
                if (isFriend) {
                    mConversationType = Conversation.ConversationType.PRIVATE;
                }
                else
                {
                    mTargetId = String.valueOf(((GroupInfo) mGroupListAdapter.getItem(position)).getId());
                    mConversationType = Conversation.ConversationType.GROUP;
                }
                // Builds a fresh FileMessage from the original's local path, so the original must
                // already have a local copy. If getLocalPath is null, this throws.
                FileMessage mMessageContent = FileMessage.obtain(Uri.parse("file://" + mFileMessage.getLocalPath().getPath()));

                // The extra is set to "0" on the copy. The original's extra is not carried over.
                mMessageContent.setExtra("0");

                message = Message.obtain(String.valueOf(mTargetId), mConversationType, mMessageContent);

                // sendMediaMessage uploads the file again for the new message. Only success and
                // error affect the UI; the other callbacks just print.
                RongIM.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onProgress(Message progressMessage, int progress)
                    {
                        System.out.println("onProgress");
                    }

                    @Override
                    public void onCanceled(Message canceledMessage)
                    {
                        System.out.println("onCanceled");
                    }

                    @Override
                    public void onAttached(Message attachedMessage)
                    {
                        System.out.println("onAttached");
                    }

                    @Override
                    public void onSuccess(Message sentMessage) {
                        System.out.println("onSuccess");
                        // On success, shows a tip, closes the loading dialog and dismisses the
                        // picker. Clearing the field lets the next builder create a fresh one.
                        ToastUtil.showTipMessage(mContext, mContext.getString(R.string.fileTranslateSuccess));
                        closeLoadingDialog();
                        mFriendListDialog.cancel();
                        mFriendListDialog = null;
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode e) {
                        System.out.println("onError");
                        // On error, only the loading dialog closes, so the picker stays open and
                        // the user can pick another target.
                        ToastUtil.showTipMessage(mContext, mContext.getString(R.string.fileTranlateFail));
                        closeLoadingDialog();
                    }

                });
            }
        });

        mFriendListDialog.setContentView(view);
        WindowManager.LayoutParams params = mFriendListDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        mFriendListDialog.getWindow().setAttributes(params);
        mFriendListDialog.show();

    }
    /**
     * Same picker as showFriendListDialog, but it wraps the original FileMessage in a new Message
     * and sends it with sendMessage, without building a new file message.
     */
    private void showFriendListDialogForward(final FileMessage mFileMessage) {
        isFriend = true;
        if (mFriendListDialog != null) {
            mFriendListDialog.cancel();
            mFriendListDialog = null;
        }

        mFriendListDialog = new Dialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.friend_list_dialog, null);
        SearchEditText mFilterEdit = (SearchEditText) view.findViewById(R.id.filter_edit);
        View groupSelect = (View)view.findViewById(R.id.groupSelect);
        final ListView mFriendListView = (ListView) view.findViewById(R.id.friend_list);
        groupSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isFriend = false;
                groupSelect.setVisibility(View.GONE);

                groupInfoList = null;
                if(groupInfoList!=null && groupInfoList.size()>0)
                {
                    mGroupListAdapter = new GroupListAdapter(mContext);
                    mGroupListAdapter.setData(groupInfoList);
                }

                mFriendListView.setAdapter(mGroupListAdapter);
            }
        });

        infos = null;
        mFilterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showLoadingDialog(mContext.getString(R.string.translatingFile));

                Message message;
                Conversation.ConversationType mConversationType;
                // Friend mode sends to target id "0". Group mode replaces it with the group id.
                String mTargetId = "0";
                if (isFriend) {
                    mConversationType = Conversation.ConversationType.PRIVATE;
                }
                else
                {
                    mTargetId = String.valueOf(((GroupInfo) mGroupListAdapter.getItem(position)).getId());
                    mConversationType = Conversation.ConversationType.GROUP;
                }
                message = Message.obtain(mTargetId,mConversationType,mFileMessage);
                // The same content object is passed on, so its local path and any existing remote
                // URL go with it.
                RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onProgress(Message progressMessage, int progress)
                    {
                        System.out.println("onProgress");
                    }

                    @Override
                    public void onCanceled(Message canceledMessage)
                    {
                        System.out.println("onCanceled");
                    }

                    @Override
                    public void onAttached(Message attachedMessage)
                    {
                        System.out.println("onAttached");
                    }

                    @Override
                    public void onSuccess(Message sentMessage) {
                        System.out.println("onSuccess");
                        ToastUtil.showTipMessage(mContext, mContext.getString(R.string.fileTranslateSuccess));
                        closeLoadingDialog();
                        mFriendListDialog.cancel();
                        mFriendListDialog = null;
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode e) {
                        System.out.println("onError");
                        // Unlike the other builder, an error here also dismisses the picker and
                        // clears the field.
                        ToastUtil.showTipMessage(mContext, mContext.getString(R.string.fileTranlateFail));
                        closeLoadingDialog();
                        mFriendListDialog.cancel();
                        mFriendListDialog = null;
                    }

                });
            }
        });

        mFriendListDialog.setContentView(view);
        WindowManager.LayoutParams params = mFriendListDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        mFriendListDialog.getWindow().setAttributes(params);
        mFriendListDialog.show();

    }

    /**
     * Closes any open loading dialog first, so repeated calls never stack dialogs.
     */
    private void showLoadingDialog(String title) {

        closeLoadingDialog();
        mLoadDialog = new Dialog(mContext, R.style.CustomProgressDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
        ImageView loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);
        TextView idTvLoadingmsg = (TextView) view.findViewById(R.id.id_tv_loadingmsg);
        idTvLoadingmsg.setText(title);
        mLoadDialog.setContentView(view);
        WindowManager.LayoutParams params = mLoadDialog.getWindow().getAttributes();
        // The dialog is square, with one dimension resource used for both width and height.
        int width = (int) mContext.getResources().getDimension(R.dimen.x500);
        params.width = width;
        params.height = width;
        mLoadDialog.getWindow().setAttributes(params);
        // Not cancelable, so back and outside taps cannot close it; only closeLoadingDialog does.
        mLoadDialog.setCancelable(false);
        mLoadDialog.show();
        // The image background must be an AnimationDrawable, or this cast throws. The animation is
        // started after show.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
        animationDrawable.start();

    }

    /**
     * Safe to call when nothing is showing; the null check makes repeated calls do nothing.
     */
    private void closeLoadingDialog() {
        if (mLoadDialog != null) {
            mLoadDialog.cancel();
            mLoadDialog = null;
        }
    }


}
