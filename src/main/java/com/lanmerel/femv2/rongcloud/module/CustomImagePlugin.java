package com.lanmerel.femv2.rongcloud.module;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.log.FLog;

import io.rong.imkit.IMCenter;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 * CustomImagePlugin 从相册选择图片（可多选）并作为图片消息发送
 * */

public class CustomImagePlugin implements IPluginModule {

    private static final String TAG = "CustomImagePlugin";
    private static final int REQUEST_IMAGE = 24;

    private Context mContext;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_gallery);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.chat_plugin_image);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        mContext = currentFragment.requireContext().getApplicationContext();
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        extension.startActivityForPluginResult(intent, REQUEST_IMAGE, this);
    }

    /**
     * Each picked image is copied into the app's upload folder (the message keeps a file of its
     * own) and sent as a full-size image message, in the order picked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || mContext == null || conversationType == null) {
            return;
        }
        final List<Uri> picked = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    picked.add(clipData.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        final Context context = mContext;
        final Conversation.ConversationType type = conversationType;
        final String target = targetId;
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                for (Uri uri : picked) {
                    File local = copyToLocal(context, uri);
                    if (local != null) {
                        send(type, target, local);
                    }
                }
            }
        });
    }

    private File copyToLocal(Context context, Uri uri) {
        String dir = AppFolderDef.getPath(AppFolderDef.UPLOAD);
        if (TextUtils.isEmpty(dir)) {
            dir = new File(context.getFilesDir(), "chat_images").getAbsolutePath();
        }
        String name = uri.getLastPathSegment();
        String suffix = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        File file = new File(FileUtils.combinePath(dir, "img_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + suffix));
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file;
        } catch (Exception e) {
            FLog.log(TAG, "cannot copy " + uri + ": " + e.getMessage());
            file.delete();
            return null;
        }
    }

    private void send(Conversation.ConversationType type, String target, File file) {
        ImageMessage imageMessage = ImageMessage.obtain(Uri.fromFile(file), true);
        Message message = Message.obtain(target, type, imageMessage);
        IMCenter.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int progress) {
            }

            @Override
            public void onCanceled(Message message) {
            }

            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                FLog.log(TAG, "image not sent: " + errorCode);
            }
        });
    }
}
