/*
 * Reuses PopupWindowType unchanged: the same four entries, the same highlighting and the same
 * SelectType callback, under a separate class name.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * 技术需求、技术供应的类型下拉框：全部、技术、专利、服务（与“我有/我找技术、专利、服务”对应），与专家列表的类型下拉框相同。
 */
public class PopupWindowTypeTlg extends PopupWindowType {

    public PopupWindowTypeTlg(Activity context, View parent, float a, AdapterView.OnItemClickListener listener, String selName) {
        super(context, parent, a, listener, selName);
    }
}
