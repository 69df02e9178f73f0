/*
 * Stand-in for androidx.appcompat's ContextThemeWrapper, which Glide's DrawableDecoderCompat
 * creates when it loads a placeholder or error drawable. The app does not use appcompat; on the
 * JVM that plays the host, Glide's reference to this class must resolve (Android resolves it
 * lazily and falls back). The platform's wrapper does the same job.
 */
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
