package com.lanmerel.femv2.rongcloud.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;

import io.rong.imkit.IMCenter;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.utils.PermissionCheckUtil;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;

/*
 * CameraPlugin实现图片点击时照相并发送照片
 * */

public class CameraPlugin implements IPluginModule {

    private final static String TAG = "CameraPlugin";
    private Context mContext;
    private RongExtension mRongExtension;
    private String picPath;


    @Override
    public Drawable obtainDrawable(Context context) {
        // mContext is set only here, and obtainTitle reads it, so obtainTitle relies on this call
        // coming first.
        this.mContext = context;
        return ContextCompat.getDrawable(context, R.drawable.camer);//返回显示图标
    }

    @Override
    public String obtainTitle(Context context) {
        return mContext.getString(R.string.shot);
    }

    Conversation.ConversationType conversationType;
    String targetId;

    @Override
    public void onClick(Fragment currentFragment, final RongExtension extension, int index) {
        // When the permission check does not pass, the click ends here. Nothing resumes once the
        // permission is granted, so the user must tap again.
        if (!PermissionCheckUtil.requestPermissions(currentFragment, new String[]{Manifest.permission.CAMERA})) {
            return;
        }
        //生成照片路径，准备开始照相
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        mRongExtension = extension;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds, such as 1234567890123.jpg. Two shots
        // taken in the same millisecond would share one path.
        picPath = FileUtils.combinePath(AppFolderDef.getPath("camera"), System.currentTimeMillis() + ".jpg");
        Uri imageUri = Uri.fromFile(new File(picPath));
        //如果是7.0及以上的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The media store refuses an entry with a file path from Android 11 on; the app's
            // FileProvider lends the camera the file instead.
            imageUri = FileProvider.getUriForFile(mContext, "com.lanmerel.femv2.FileProvider", new File(picPath));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The camera app writes the photo to this Uri. Request code 23 must match the check in
        // onActivityResult.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        /*
            此处回调 onActivityResult，根据 requestCode 判断回来的 Result
        */
        extension.startActivityForPluginResult(intent, 23, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancel or any other non-OK result stops here, and nothing is sent.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == 23) {
            ImageMessage rcImageMessage = ImageMessage.obtain(Uri.parse("file://" + picPath), true);
            Message message = Message.obtain(targetId, conversationType, rcImageMessage);
            IMCenter.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                @Override
                public void onProgress(Message message, int i) {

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

                }
            });
        } else {

            String uri = data.getStringExtra("uri");
            if (TextUtils.isEmpty(uri)) {
                return;
            }

        }
    }
}
