/*
 * Stand-in for androidx.viewbinding:viewbinding (the View Binding runtime). The generated *Binding
 * classes implement this interface to hand out the root view of the layout they bound.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {

    /**
     * The outermost view of the bound layout (or the parent it was merged into).
     */
    @NonNull
    View getRoot();
}
