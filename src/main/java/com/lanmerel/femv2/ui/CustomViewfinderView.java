/*
 * Paints the scanner overlay on top of the journeyapps ViewfinderView base: four L-shaped corner
 * marks on the framing rectangle, a tint outside it, and either the scanned result bitmap or a
 * timed repaint of the frame. Every draw first refreshes the base sizes and reports the framing
 * rectangle to the parent ScanLayout. It then stops if the framing rectangle or the preview size
 * is still unknown.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.lanmerel.femv2.R;

public class CustomViewfinderView extends ViewfinderView {

    private final int   borderLineWidth = 5, borderLineLen = 30;
    private final int   scanLineHeight = 20;
    private final int   scanLineMoveSpeed = 15;
    private       int   lineOffset = 0;

    private Rect  scanLineRect = new Rect();
    private Bitmap scanLineBlueBmp;


    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Init some usual data
        BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.mipmap.qrcode_scan_light_blue);
        scanLineBlueBmp    = bmpDraw.getBitmap();
    }


    @Override
    public void onDraw(Canvas canvas) {

        // The parent must be a ScanLayout or the cast throws, and it is told the rectangle before
        // the null check, so it may receive null.
        refreshSizes();
        ((ScanLayout) getParent()).notifySizeChangeOK(framingRect);

        if (framingRect == null || previewSize == null) {
            return;
        }

        Rect frame   = framingRect;
        int  width   = canvas.getWidth();
        int  height  = canvas.getHeight();

        // Corner marks of the framing rect
        paint.setColor(0xFF87CEFA);
        // Each corner is two bars inside the frame: for a top-left corner at (100, 200) they span
        // (100,200)-(130,205) and (100,200)-(105,230).
        canvas.drawRect(frame.left, frame.top, frame.left + borderLineLen, frame.top + borderLineWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + borderLineWidth, frame.top + borderLineLen, paint);
        canvas.drawRect(frame.right - borderLineLen, frame.top, frame.right, frame.top + borderLineWidth, paint);
        canvas.drawRect(frame.right - borderLineWidth, frame.top, frame.right, frame.top + borderLineLen, paint);
        canvas.drawRect(frame.left, frame.bottom - borderLineWidth, frame.left + borderLineLen, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - borderLineLen, frame.left + borderLineWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - borderLineLen, frame.bottom - borderLineWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - borderLineWidth, frame.bottom - borderLineLen, frame.right, frame.bottom, paint);

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four bands cover only what lies outside the frame, so the corner marks drawn earlier
        // stay visible.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // Only invalidate the pixels within the frame, plus some padding
            postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);
        }
    }
}
