package com.lanmerel.femv2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Finds a QR code in an image file with zxing.
 */
public class QRCodeParseUtils {
    private static final String TAG = "QRCodeParseUtils";
    /**
     * Larger images are decoded subsampled so that neither side exceeds this many pixels.
     */
    private static final int MAX_DECODE_SIDE = 1600;

    /**
     * Decodes the QR code in the image at picturePath on the calling thread. Returns its text, or
     * null when the file is not a readable image or holds no QR code.
     */
    public static String syncDecodeQRCode(String picturePath) {
        Bitmap bitmap = loadBitmap(picturePath);
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);

            Result result;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException e) {
                // Photos with uneven lighting are sometimes read only by the global binarizer.
                reader.reset();
                result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            }
            return result.getText();
        } catch (Exception e) {
            Log.d(TAG, "no QR code in " + picturePath);
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    private static Bitmap loadBitmap(String picturePath) {
        if (picturePath == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(picturePath, options);
        } catch (Throwable e) {
            Log.w(TAG, "cannot load " + picturePath + ": " + e.getMessage());
            return null;
        }
    }
}
