/*
 * Caches child view lookups in a SparseArray stored as the row view's tag, keyed by view id.
 */
package cn.jalvira.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件查找缓存：每个 convertView 的 tag 里放一个 SparseArray，同一个 id 只 findViewById 一次。
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        Object tag = view.getTag();
        SparseArray<View> viewHolder;
        // Any other tag on the row is replaced by the cache, so callers cannot keep their own tag
        // there.
        if (tag instanceof SparseArray) {
            viewHolder = (SparseArray<View>) tag;
        } else {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
