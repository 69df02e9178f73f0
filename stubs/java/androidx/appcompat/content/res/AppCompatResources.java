/*
 * Stand-in for androidx.appcompat's AppCompatResources, which Glide's DrawableDecoderCompat calls
 * for placeholder and error drawables (see androidx.appcompat.view.ContextThemeWrapper): the
 * drawable of the resource id, as androidx.core gives it.
 */
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class AppCompatResources {

    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
