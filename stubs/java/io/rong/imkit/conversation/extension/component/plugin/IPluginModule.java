// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.extension.component.plugin
// .IPluginModule): one button of the input bar's plugin panel (icon, title, click) that may start
// an activity through RongExtension.startActivityForPluginResult and get its result back.
package io.rong.imkit.conversation.extension.component.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.conversation.extension.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension, int index);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
