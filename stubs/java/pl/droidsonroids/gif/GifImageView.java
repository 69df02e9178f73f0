/*
 * Stand-in for the GifImageView of android-gif-drawable, whose GIF decoder is a native Android
 * library with no build for this host. It is a plain ImageView: a picture set on it, by the
 * layout or by setImageResource, shows as Android decodes it, as the library shows a picture that
 * is no GIF.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
