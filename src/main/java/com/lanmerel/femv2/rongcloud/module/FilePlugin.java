/*
 * Adds a file entry to the conversation's extension panel that lets the user pick a local file and
 * send it as a file message to the conversation that was open when the entry was tapped. onClick
 * stores the context, conversation type and target id, then checks storage access: all-files
 * access on Android 11 and later, and the read and write storage permissions below that. Once
 * access is held, it opens FileSelectDlg at the app root directory with this object as listener,
 * so a pick flows through usrSelectedPath into sendFile. onActivityResult sends every FileInfo in
 * a returned set. Both send routes read the fields set by onClick.
 */
package com.lanmerel.femv2.rongcloud.module;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.ui.dlg.FileSelectDlg;
import com.lanmerel.femv2.utils.FileUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.model.FileInfo;
import io.rong.imkit.utils.PermissionCheckUtil;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.HashSet;

public class FilePlugin implements IPluginModule, FileSelectDlg.FSDListener{

    private static final String TAG = "FileInputProvider";
    /**
     * fragment 或 activity上下文
     */
    private Context context;
    /**
     * 会话类型
     */
    Conversation.ConversationType conversationType;
    /**
     * 会话ID
     */
    String targetId;
    /**
     * 文件Provider请求码
     */
    private static final int REQUEST_FILE = 100;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ic_files_selector);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugins_files);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        //更新上下文
        context =  currentFragment.getContext();
        //更新会话类型
        conversationType = extension.getConversationType();
        //更新会话id
        targetId = extension.getTargetId();

        // These permissions are checked and, if missing, requested only on versions below Android
        // 11; the Android 11 branch does not use this array.
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Android 11需要检查是否获取到"管理所有文件"权限，获取不到则跳转
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            // Without all-files access, the settings screen opens with request code 10000 and the
            // picker is not shown. onActivityResult here handles only REQUEST_FILE, so the user
            // has to tap the entry again after granting access.
            if(!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                currentFragment.getActivity().startActivityForResult(intent, 10000);
                return;
            }
            // The dialog starts in AppFolderDef.getRootDir() and reports the chosen path to
            // usrSelectedPath through the listener set here.
            FileSelectDlg fsDlg = new FileSelectDlg(currentFragment.getContext());
            final String sdcard = AppFolderDef.getRootDir();
            fsDlg.setCurrentDir(sdcard);
            fsDlg.setListener(this);
            fsDlg.show();
        }
        else {
            //权限获取:文件读取/文件存储
            if (PermissionCheckUtil.checkPermissions(currentFragment.getContext(), permissions)) {
                // Same picker setup as the Android 11 branch, reached once both storage
                // permissions are held.
                FileSelectDlg fsDlg = new FileSelectDlg(currentFragment.getContext());
                final String sdcard = AppFolderDef.getRootDir();
                fsDlg.setCurrentDir(sdcard);
                fsDlg.setListener(this);
                fsDlg.show();

            } else {
                // The result goes to the hosting fragment, so after granting the user taps the plugin again.
                currentFragment.requestPermissions(permissions, REQUEST_FILE);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE && data != null) {
            @SuppressWarnings("unchecked")
            HashSet<FileInfo> selectFiles  = (HashSet<FileInfo>) data.getSerializableExtra("sendSelectedFiles");
            // Each selected file becomes its own message, sent independently; a file for which
            // FileMessage.obtain yields null is skipped while the rest are still sent.
            for (FileInfo file:selectFiles) {
                Uri selectedUri = Uri.parse("file://" + file.getFilePath());
                FileMessage content = FileMessage.obtain(context, selectedUri);

                if (content != null) {
                    // The message type is taken from the FileInfo's suffix rather than computed
                    // from the path.
                    content.setType(file.getSuffix());
                    Message message = Message.obtain(targetId, conversationType, content);
                    // Every callback is empty, so progress, cancellation and failure of the upload
                    // are not reported anywhere from this class.
                    RongIM.getInstance()
                            .sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {

                                }

                                @Override
                                public void onError(Message message,RongIMClient.ErrorCode errorCode) {

                                }

                                @Override
                                public void onCanceled(Message message) {

                                }

                                @Override
                                public void onProgress(Message message, int progress) {

                                }
                            });
                }
            }
        }
    }

    @Override
    public void usrSelectedPath(String itemPath) {
        // A null path sends nothing.
        if (itemPath != null) {
            sendFile(itemPath);
        }
    }
    /**
     * Sends one file: the name becomes a file URI, a FileMessage is built with the context stored
     * by onClick, its type is set from the extension, and it goes to the stored targetId and
     * conversationType.
     */
    private void sendFile(String fileName) {
        // Only the URI uses the trimmed name; setType below takes the extension from the name as
        // passed, so surrounding spaces reach FileUtils.getFileExtension.
        Uri selectedUri = Uri.parse("file://" + fileName.trim());

        FileMessage content = FileMessage.obtain(context, selectedUri);

        // When FileMessage.obtain yields null, nothing is sent and nothing is logged.
        if (content != null) {
            content.setType(FileUtils.getFileExtension(fileName));
            Message message = Message.obtain(targetId, conversationType, content);
            // As in onActivityResult, every send callback is empty.
            RongIM.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                }

                @Override
                public void onCanceled(Message message) {

                }

                @Override
                public void onProgress(Message message, int progress) {

                }
            });
        }
    }
}
