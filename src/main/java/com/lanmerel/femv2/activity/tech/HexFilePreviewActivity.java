package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.log.FLog;

import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Preview of a .bin / .yh file received or sent in a chat ("FileMessage" extra, or the content of
 * the "Message" extra): the file's local copy, or its download into the cache, shown as a hex dump
 * (offset, 16 bytes, ASCII) of at most PREVIEW_LIMIT bytes. The whole file opens in the hex editor
 * (HexEditorActivity with FILESAVEPATH, read only).
 */
public class HexFilePreviewActivity extends BaseActivity {
    private static final String TAG = "HexFilePreviewActivity";
    private static final int PREVIEW_LIMIT = 64 * 1024;
    private static final int BYTES_PER_LINE = 16;

    private TextView mInfoTv;
    private TextView mStateTv;
    private TextView mContentTv;
    private TextView mOpenTv;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hex_file_preview);
        AppContext.getInstance().put(this);
        TextView titleTv = findViewById(R.id.activity_title);
        mInfoTv = findViewById(R.id.hex_file_info);
        mStateTv = findViewById(R.id.hex_file_state);
        mContentTv = findViewById(R.id.hex_file_content);
        mOpenTv = findViewById(R.id.hex_file_open);

        FileMessage fileMessage = getIntent().getParcelableExtra("FileMessage");
        if (fileMessage == null) {
            Message message = getIntent().getParcelableExtra("Message");
            if (message != null && message.getContent() instanceof FileMessage) {
                fileMessage = (FileMessage) message.getContent();
            }
        }
        if (fileMessage == null) {
            showFailed();
            return;
        }
        final Uri localPath = fileMessage.getLocalPath();
        final Uri mediaUrl = fileMessage.getMediaUrl();
        String name = fileMessage.getName();
        if (TextUtils.isEmpty(name) && mediaUrl != null) {
            name = mediaUrl.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "file.bin";
        }
        // Only the last part of a sender's name is used as a file name.
        name = new File(name).getName();
        titleTv.setText(name);
        final File cacheFile = new File(new File(new File(getCacheDir(), "chat_files"),
                Integer.toHexString(String.valueOf(mediaUrl).hashCode())), name);
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = localPath != null && localPath.getPath() != null ? new File(localPath.getPath()) : null;
                    if (file == null || !file.isFile()) {
                        file = fetch(mediaUrl, cacheFile);
                    }
                    showFile(file, readHead(file));
                } catch (Exception e) {
                    Log.e(TAG, "cannot preview " + mediaUrl, e);
                    showFailed();
                }
            }
        });
    }

    /**
     * The remote file, downloaded once into target; a file: url is used where it is.
     */
    private File fetch(Uri url, File target) throws IOException {
        if (url == null) {
            throw new IOException("no local file and no url");
        }
        if ("file".equals(url.getScheme())) {
            return new File(url.getPath());
        }
        if (target.isFile()) {
            return target;
        }
        FLog.log(TAG, "fetch", url.toString());
        HttpUtils.download(url.toString(), target);
        return target;
    }

    private static byte[] readHead(File file) throws IOException {
        byte[] buffer = new byte[(int) Math.min(PREVIEW_LIMIT, file.length())];
        InputStream in = new FileInputStream(file);
        try {
            int total = 0;
            int read;
            while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0) {
                total += read;
            }
            return total == buffer.length ? buffer : Arrays.copyOf(buffer, total);
        } finally {
            in.close();
        }
    }

    /**
     * One line per 16 bytes: "00000010  01 02 ... 0F  ascii", unprintable bytes as '.'.
     */
    private static String dump(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 5);
        for (int offset = 0; offset < data.length; offset += BYTES_PER_LINE) {
            byte[] line = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + BYTES_PER_LINE));
            sb.append(String.format(Locale.US, "%08X  ", offset));
            sb.append(HexUtils.encodeHexStrWithSpase(line, 0));
            for (int i = line.length; i < BYTES_PER_LINE; i++) {
                sb.append("   ");
            }
            sb.append("  ");
            for (byte b : line) {
                sb.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private void showFile(final File file, byte[] head) {
        final String text = dump(head);
        final boolean cut = file.length() > head.length;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFile = file;
                mInfoTv.setText(getString(R.string.hex_preview_info, file.getName(), file.length()));
                if (cut) {
                    mStateTv.setText(getString(R.string.hex_preview_truncated, PREVIEW_LIMIT));
                } else {
                    mStateTv.setVisibility(View.GONE);
                }
                mContentTv.setText(text);
                mOpenTv.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTv.setVisibility(View.VISIBLE);
                mStateTv.setText(getString(R.string.hex_preview_failed));
            }
        });
    }

    /**
     * Opens the whole file in the hex editor.
     */
    public void onClickOpenHexEditor(View view) {
        if (mFile != null) {
            Intent intent = new Intent(this, HexEditorActivity.class);
            intent.putExtra("FILESAVEPATH", mFile.getAbsolutePath());
            startActivity(intent);
        }
    }

    public void onClickBackImg(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().popActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
