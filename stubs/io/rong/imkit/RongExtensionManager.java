// Stand-in for the RongCloud IM SDK (io.rong.imkit.RongExtensionManager), in-process: the list of extension modules,
// which RongIM.init starts with one DefaultExtensionModule.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager sInstance = new RongExtensionManager();

    private final List<IExtensionModule> mModules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    synchronized void reset() {
        mModules.clear();
        mModules.add(new DefaultExtensionModule());
    }

    /** A copy: the caller may unregister while it walks the list. */
    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(mModules);
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (module != null && !mModules.contains(module)) {
            mModules.add(module);
        }
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }
}
