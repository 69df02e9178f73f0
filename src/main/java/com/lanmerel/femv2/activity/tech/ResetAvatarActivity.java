/*
 * Lets the user crop an image whose file path arrives in the AVATAR_PATH extra, then saves the
 * crop as a compressed JPEG and returns its path. On save, the crop is shrunk to at most MAX_WIDTH
 * dp wide, and its JPEG quality is lowered until the encoding fits in MAX_SIZE bytes. The result
 * is written to a temporary file and renamed to avatar.jpg in the app's temp folder. The result is
 * RESULT_CANCELED unless that rename succeeds, in which case the JPEG's absolute path goes back
 * under AVATAR_PATH with RESULT_OK.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResetAvatarActivity extends BaseActivity {

    public static final String AVATAR_PATH = "avatar_path";
    /**
     * Byte ceiling for the JPEG encoding: 100 * 1024 = 102400 bytes.
     */
    private final int MAX_SIZE = 100 * 1024;
    /**
     * Width limit in dp, converted to pixels with ScreenUtil.dp2px before comparing with the
     * bitmap.
     */
    private final int MAX_WIDTH = 200;

    private CropImageView cropImageView;
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_avatar);

        // Setting cancel first means any exit without a successful rename reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        if (getIntent() == null)
            finish();

        avatarPath = getIntent().getStringExtra(AVATAR_PATH);
        if (StringUtils.isEmpty(avatarPath))
            finish();

        Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
        if (bitmap == null)
            finish();

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * A null crop does nothing, and an exception is only printed; in both cases the screen stays
     * open.
     */
    public void onSave(View view) {
        try {
            Bitmap bitmap = cropImageView.getCroppedImage();
            if (bitmap == null)
                return;
            writeBmp2Storage(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeBmp2Storage(Bitmap bitmap) {
        String folderPathStr = AppFolderDef.getPath("temp");
        if (!FileUtils.isFolderExist(folderPathStr)) {
            FileUtils.makeDirs(folderPathStr);
        }
        // If an old avatar.tem cannot be deleted, a name prefixed with the current time in
        // milliseconds is used instead.
        String temFilePath = FileUtils.combinePath(new String[]{folderPathStr, "avatar.tem"});
        File temFile = new File(temFilePath);

        try {
            if (temFile.exists()) {
                if (!temFile.delete()) {
                    temFilePath = FileUtils.combinePath(new String[]{folderPathStr, System.currentTimeMillis() + "avatar.tem"});
                    temFile = new File(temFilePath);
                }
            }

            FileOutputStream fos = new FileOutputStream(temFile);

            Bitmap tmpBmp = null;
            // The target is square, so a wide crop is scaled to equal sides; at density 2 the
            // limit is 400 px, and an 800x600 crop becomes 400x400.
            if (bitmap.getWidth() > ScreenUtil.dp2px(MAX_WIDTH)) {
                tmpBmp = matrixScale(bitmap, ScreenUtil.dp2px(MAX_WIDTH), ScreenUtil.dp2px(MAX_WIDTH));
            } else {
                tmpBmp = bitmap;
            }

            //进行缩放，内存中
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            tmpBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Each pass multiplies the factor by 0.99 and re-encodes at quality (int)(factor*100);
            // after 70 passes the factor is about 0.495, giving quality 49. The loop ends once the
            // encoding fits, or after 459 passes when the factor drops below 0.01, which clamps it
            // to quality 1.
            float scaleFactor = 1.0f;
            while (baos.toByteArray().length > MAX_SIZE) {
                scaleFactor = scaleFactor * 0.99f;
                if (0.01d > scaleFactor) {
                    scaleFactor = 0.01f;
                    break;
                } else {
                    baos.reset();
                    // Math.min keeps the quality at most 100, the top of the JPEG quality range;
                    // the file write that follows uses the same final quality.
                    tmpBmp.compress(Bitmap.CompressFormat.JPEG, Math.min(100, (int) (scaleFactor * 100)), baos);
                }
            }

            // 直接将bitmap压缩成指定质量的图片(100 * scaleFactor)
            tmpBmp.compress(Bitmap.CompressFormat.JPEG, Math.min(100, (int) (scaleFactor * 100)), fos);
            baos.close();
            fos.flush();
            fos.close();

            try {
                // Blocks the calling thread for half a second before the rename.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Same fallback as the temp file: an undeletable avatar.jpg is replaced by a
            // time-prefixed name.
            File jpgFile = new File(FileUtils.combinePath(new String[]{folderPathStr, "avatar.jpg"}));
            if (jpgFile.exists()) {
                if (!jpgFile.delete()) {
                    String jpgPath = FileUtils.combinePath(new String[]{folderPathStr, System.currentTimeMillis() + "avatar.jpg"});
                    jpgFile = new File(jpgPath);
                }
            }

            // Only a successful rename sets RESULT_OK with the path; finish runs afterwards
            // whether this succeeds, fails or an IOException occurred.
            if (temFile.renameTo(jpgFile)) {
                Intent intent = new Intent();
                intent.putExtra(AVATAR_PATH, jpgFile.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Scales each axis separately: 800x600 to 400x400 gives factors 0.5 and about 0.667. A
     * non-positive target returns the source unchanged, and filter false skips bilinear filtering.
     */
    private Bitmap matrixScale(Bitmap src, int dstWidth, int dstHeight) {
        if (dstWidth > 0 && dstHeight > 0) {
            float scaleWidth = 1.0f * dstWidth / src.getWidth();
            float scaleHeight = 1.0f * dstHeight / src.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        } else {
            return src;
        }
    }
}
