package com.lanmerel.femv2;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * The host measures no text: Robolectric's Paint leaves text bounds empty, and the hex menu's
 * badge (HexMenuView) grows its text until the bounds fill the badge, so it never ends. Here a
 * character is half the text size wide and the text is its size high. Set for all tests in
 * robolectric.properties, so they share one sandbox.
 */
@Implements(Paint.class)
public class TextBoundsShadow extends ShadowPaint {
    @RealObject
    private Paint paint;

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float size = paint.getTextSize();
        bounds.set(0, (int) -size, (int) ((end - start) * size / 2), 0);
    }
}
