// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.extension.RongExtensionManager):
// the registered extension modules and the config that picks each input bar's plugins.
package io.rong.imkit.conversation.extension;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongExtensionManager {
    private static final RongExtensionManager sInstance = new RongExtensionManager();

    private final List<IExtensionModule> mModules = new CopyOnWriteArrayList<>();
    private DefaultExtensionConfig mConfig = new DefaultExtensionConfig();

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    public void registerExtensionModule(IExtensionModule module) {
        if (module != null && !mModules.contains(module)) {
            mModules.add(module);
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }

    public List<IExtensionModule> getExtensionModules() {
        return mModules;
    }

    public void setExtensionConfig(DefaultExtensionConfig config) {
        mConfig = config != null ? config : new DefaultExtensionConfig();
    }

    public DefaultExtensionConfig getExtensionConfig() {
        return mConfig;
    }
}
