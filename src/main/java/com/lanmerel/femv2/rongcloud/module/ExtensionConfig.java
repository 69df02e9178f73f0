package com.lanmerel.femv2.rongcloud.module;

import io.rong.imkit.conversation.extension.DefaultExtensionConfig;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Swaps the SDK's default file and image plugins for the app's own, and adds the camera plugin.
 */
public class ExtensionConfig extends DefaultExtensionConfig {
    private final static String TAG = ExtensionConfig.class.getSimpleName();
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType, String targetId) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType, targetId);

        IPluginModule filePlugin = null;
        for (IPluginModule pluginModule : pluginModules) {
            // Matching is by simple class name, so a class named FilePlugin is removed whatever
            // its package.
            if (pluginModule.getClass().getSimpleName().equals("FilePlugin")) {
                filePlugin = pluginModule;
                pluginModules.remove(filePlugin);
                // Breaking right after the removal stops the for-each before it can throw
                // ConcurrentModificationException. Only the first match is removed.
                break;
            }
        }

        IPluginModule imagePlugin = null;
        for (IPluginModule pluginModule : pluginModules) {
            if (pluginModule.getClass().getSimpleName().equals("ImagePlugin")) {
                imagePlugin = pluginModule;
                pluginModules.remove(imagePlugin);
                break;
            }
        }

        try {
            FilePlugin custfilePlugin = new FilePlugin();
            CameraPlugin cameraPlugin = new CameraPlugin();
            CustomImagePlugin customImage  = new CustomImagePlugin();

            // The new plugins are appended after the remaining defaults, in the order image,
            // camera, file.
            pluginModules.add(customImage);
            pluginModules.add(cameraPlugin);
            pluginModules.add(custfilePlugin);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pluginModules;
    }
}
