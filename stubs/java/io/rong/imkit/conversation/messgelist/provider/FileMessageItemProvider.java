// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.messgelist.provider
// .FileMessageItemProvider): shows a FileMessage (name and size; the app's layout
// "rc_file_message_item" when it has one, with ids "rc_msg_tv_file_name" / "rc_msg_tv_file_size");
// a click opens the file (local copy, else its url) with an ACTION_VIEW intent.
package io.rong.imkit.conversation.messgelist.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.UiMessage;
import io.rong.imkit.utils.AppResources;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;

import java.util.List;

public class FileMessageItemProvider extends BaseMessageItemProvider<FileMessage> {
    private static final String TAG = "FileMessageItemProvider";

    public FileMessageItemProvider() {
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layout = AppResources.layout(context, "rc_file_message_item");
        View view;
        if (layout != 0) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        } else {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            int pad = AppResources.dp(context, 8);
            box.setPadding(pad, pad, pad, pad);
            TextView name = new TextView(context);
            name.setId(AppResources.id(context, "rc_msg_tv_file_name"));
            box.addView(name);
            TextView size = new TextView(context);
            size.setId(AppResources.id(context, "rc_msg_tv_file_size"));
            box.addView(size);
            view = box;
        }
        return new ViewHolder(context, view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, FileMessage message,
                                                UiMessage uiMessage, int position, List<UiMessage> list,
                                                IViewProviderListener<UiMessage> listener) {
        Context context = holder.getContext();
        TextView name = holder.getView(AppResources.id(context, "rc_msg_tv_file_name"));
        TextView size = holder.getView(AppResources.id(context, "rc_msg_tv_file_size"));
        if (name != null) {
            name.setText(message.getName());
        }
        if (size != null) {
            size.setText(Formatter.formatFileSize(context, message.getSize()));
        }
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, FileMessage message, UiMessage uiMessage, int position,
                                  List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        Uri uri = message.getLocalPath() != null ? message.getLocalPath() : message.getMediaUrl();
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            holder.getContext().startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "no app opens " + uri, e);
        }
        return true;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof FileMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, FileMessage message) {
        String prefix = AppResources.string(context, "rc_message_content_file", "[File]");
        return new SpannableString(prefix + " " + (message.getName() == null ? "" : message.getName()));
    }
}
