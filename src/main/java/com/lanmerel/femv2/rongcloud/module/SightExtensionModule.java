/*
 * Provides an extension module for the RongCloud chat input bar that adds nothing:
 * getPluginModules returns a new empty list, getEmoticonTabs returns null, and each lifecycle and
 * message callback has an empty body.
 */
package com.lanmerel.femv2.rongcloud.module;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.emoticon.IEmoticonTab;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class SightExtensionModule implements IExtensionModule {
    @Override
    public void onInit(Context context, String s) {

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A new list on each call, so a caller that adds to it does not change what other
        // conversations get.
        return new ArrayList<>();
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onAttachedToExtension(Fragment fragment, RongExtension rongExtension) {

    }

    @Override
    public void onDetachedFromExtension() {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }
}
