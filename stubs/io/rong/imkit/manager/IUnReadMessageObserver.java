// Stand-in for the RongCloud IM SDK (io.rong.imkit.manager.IUnReadMessageObserver), in-process: told the unread total
// of the conversation types it was added for (RongIM.addUnReadMessageCountChangedObserver).
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
