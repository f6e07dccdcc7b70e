/*
 * A generic RecyclerView adapter over a caller's list. getLayoutId picks a layout per position,
 * and that id doubles as the view type, so onCreateViewHolder can inflate it directly. convert
 * binds each item through VH, which caches looked-up child views by id so that repeated binds skip
 * findViewById.
 */
package cn.jalvira.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 通用RecyclerView适配器：子类给出每项的布局（getLayoutId）并在convert里绑定数据。
 */
public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickAdapter.VH> {

    private List<T> mDatas;

    public QuickAdapter(List<T> datas) {
        // The list is kept by reference, so later changes by the caller show up in getItemCount
        // and onBindViewHolder; a null list yields zero items.
        this.mDatas = datas;
    }

    /**
     * 第position项的布局
     */
    public abstract int getLayoutId(int position);

    /**
     * 把data绑定到holder的控件上
     */
    public abstract void convert(VH holder, T data, int position);

    @Override
    public int getItemViewType(int position) {
        // 以布局id作为类型，onCreateViewHolder据此填充布局
        return getLayoutId(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the layout id returned by getItemViewType, so every distinct layout
        // gets its own pool of holders.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private SparseArray<View> mViews = new SparseArray<View>();

        public VH(View itemView) {
            super(itemView);
        }

        /**
         * Unchecked cast: the caller's expected type must match the view with that id, otherwise a
         * ClassCastException is thrown where the result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }

        public void setText(int id, String value) {
            TextView view = getView(id);
            view.setText(value);
        }

        public void setImage(int id, String url) {
            ImageView view = getView(id);
            ImageLoaderUtil.defaultImage(view, url);
        }
    }
}
