package com.lanmerel.femv2.rongcloud.module;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.log.FLog;

import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.emoticon.IEmoticonTab;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
* 控制容器的显示模块，控制面板的显示
* */

public class ExtensionModule implements IExtensionModule {

    private final static String TAG = "ExtensionModule";

    @Override
    public void onInit(Context context, String appKey) {

    }

    /**
     * The list is the same for every conversation type. Only the login role changes it.
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        FLog.testLog(TAG, "---getPluginModules-----》》获取插件模块列表");

        IPluginModule filePlugin = null;
        IPluginModule imagePlugin = null;
        List<IPluginModule> list = new ArrayList<>();

        // 首先删去原始的文件和图片插件
        for (IPluginModule pluginModule : list) {
            String name = pluginModule.getClass().getSimpleName();
            FLog.testLog(TAG, "---getPluginModules-----》》插件名字：" + name);
            if (pluginModule.getClass().getSimpleName().equals("FilePlugin")) {
                FLog.testLog(TAG, "---getPluginModules-----》》移除FilePlugin");
                filePlugin = pluginModule;
                list.remove(filePlugin);
                break;
            }
        }
        for (IPluginModule pluginModule : list) {
            if (pluginModule.getClass().getSimpleName().equals("ImagePlugin")) {
                FLog.testLog(TAG, "---getPluginModules-----》》移除ImagePlugin");
                imagePlugin = pluginModule;
                list.remove(imagePlugin);
                break;
            }
        }

        // This is created outside the try, so an exception from its constructor is not caught
        // here.
        FilePlugin custfilePlugin = new FilePlugin();
        try {

            //添加自定义插件
            FLog.testLog(TAG, "---getPluginModules-----》》添加自定义插件");
            // Order in the panel: image, file, translate, then FAQ when present.
            list.add(new CustomImagePlugin());
            list.add(custfilePlugin);
            list.add(new TranslateLanguagePlugin());
            // 如果是客服，则添加FAQ插件
            if(!UserLoginManager.getInstance().getLoginInfo().isUser()){
                FLog.testLog(TAG, "---getPluginModules-----》》添加FAQPlugin");
                list.add(new FAQPlugin());
            } else {
                FLog.testLog(TAG, "---getPluginModules-----》》不添加FAQPlugin");
            }

        } catch (Exception e) {
            FLog.testLog(TAG, "---getPluginModules-----》》添加插件异常");
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public void onAttachedToExtension(Fragment fragment, RongExtension extension) {
    }

    @Override
    public void onDetachedFromExtension() {
        //顾名思义，从扩展程序拆离
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onReceivedMessage(Message message) {
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // This module contributes no emoticon tabs.
        return Collections.emptyList();
    }
}
