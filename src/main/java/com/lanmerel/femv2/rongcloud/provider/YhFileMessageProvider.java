/*
 * Extends the SDK's default file-message item so that files whose type is "yh" or "bin", in any
 * letter case, open a hex preview screen on tap. The screen receives the file content, the full
 * message and its progress as intent extras. Every other file type, and every long press, goes to
 * the inherited behavior.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanmerel.femv2.activity.tech.HexFilePreviewActivity;
import com.lanmerel.log.FLog;

import io.rong.imkit.conversation.messgelist.provider.FileMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.message.FileMessage;

import java.util.List;

/**
 * 自定义 FileMessage 点击行为（支持十六进制文件）
 */
public class YhFileMessageProvider extends FileMessageItemProvider {


    @Override
    protected boolean onItemLongClick(final ViewHolder holder, final FileMessage data, final UiMessage UiMessage,
                                      final int position, final List<UiMessage> list,
                                      final IViewProviderListener<UiMessage> listener) {

        // Only logs before deferring to the inherited long-press handling.
        Log.i("YhFileMessageProvider", "---onItemLongClick->>>>" );
        return super.onItemLongClick(holder, data, UiMessage, position, list, listener);
    }

    public YhFileMessageProvider() {
        super();
    }

    /**
     * 点击文件消息，根据文件类型调用不同的行为
     */
    @Override
    protected boolean onItemClick(ViewHolder holder, FileMessage data, UiMessage UiMessage,
                                  int position, List<UiMessage> list,
                                  IViewProviderListener<UiMessage> listener) {

        // 获取文件类型 "yh" or "bin"
        String fileType = data.getType();
        // The type is lower-cased before comparing, so "YH" or "Bin" also match; a null or empty
        // type falls through to the default file handling.
        if (!TextUtils.isEmpty(fileType) && (fileType.toLowerCase().equals("yh") || fileType.toLowerCase().equals("bin")) ) {
            FLog.testLog("YhFileMessageProvider","---onItemClick-----》》打开十六进制文件预览");
            Intent intent = new Intent(holder.getContext(), HexFilePreviewActivity.class);
            // The file content, the underlying message and its current progress are passed as
            // extras for the preview screen to read.
            intent.putExtra("FileMessage", data);
            intent.putExtra("Message", UiMessage.getMessage());
            intent.putExtra("Progress", UiMessage.getProgress());

            holder.getContext().startActivity(intent);
            Log.i("YhFileMessageProvider", "----onItemClick>>>>" );


            // Returning true marks the tap as handled, so the inherited file-open action does not
            // run for these types.
            return true;
        } else {
            return super.onItemClick(holder, data, UiMessage, position, list, listener);
        }
    }

}
