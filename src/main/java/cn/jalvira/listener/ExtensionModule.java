/*
 * Keeps the context passed to its constructor and otherwise inherits all behavior of the Rong IM
 * default extension module.
 */
package cn.jalvira.listener;

import android.content.Context;

import io.rong.imkit.DefaultExtensionModule;

/**
 * 融云聊天页面加号面板的扩展项，MyApplication 用它替换默认扩展项。
 */
public class ExtensionModule extends DefaultExtensionModule {
    private Context m_context;

    public ExtensionModule(Context context) {
        super();
        m_context = context;
    }
}
