// Stand-in for the RongCloud IM SDK (io.rong.imkit.DefaultExtensionModule), in-process: the module RongIM.init
// registers with RongExtensionManager; the app replaces it by its own subclass.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
