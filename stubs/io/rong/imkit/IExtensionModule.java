// Stand-in for the RongCloud IM SDK (io.rong.imkit.IExtensionModule), in-process: the type of the modules that
// RongExtensionManager keeps for the chat screen's extension panel. The app only lists, registers and unregisters them.
package io.rong.imkit;

public interface IExtensionModule {
}
