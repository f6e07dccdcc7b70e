/*
 * Supplies one page of ServerOrgZizhiEntity images to a grid, each cell loaded from the entity's
 * m_szImage. The four-argument constructor copies every element from the page's first index to the
 * end of the list. getCount then trims the visible cells to one page.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jalvira.R;
import cn.jalvira.model.ServerOrgZizhiEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerGridviewItemAdapter extends BaseAdapter {

    private Context m_context;
    private int index;
    private int pageItemCount;
    private int totalSize;
    private List<ServerOrgZizhiEntity> m_listInfo;

    /**
     * Leaves index, pageItemCount and totalSize at 0. getCount then shows the whole list, since
     * only the four-argument constructor sets pageItemCount.
     */
    public ViewPagerGridviewItemAdapter(Context m_context, List<?> m_listInfo) {
        this.m_context = m_context;
        // The cast is unchecked, so a wrong element type only surfaces when getView reads the
        // element.
        this.m_listInfo = (List<ServerOrgZizhiEntity>) m_listInfo;
    }

    public ViewPagerGridviewItemAdapter(Context context, List<?> list, int pagerIndex, int pageItemCount) {
        this.m_context = context;
        this.index = pagerIndex;
        this.pageItemCount = pageItemCount;

        m_listInfo = new ArrayList<>();
        totalSize = list.size();
        // Example: with 10 items at 4 per page, page 1 copies items 4 to 9, more than one page;
        // getCount limits how many are shown.
        for (int i = pagerIndex * pageItemCount; i < list.size(); i++) {
            m_listInfo.add((ServerOrgZizhiEntity) list.get(i));
        }

    }

    @Override
    public int getCount() {
        // Example: totalSize 10 and pageItemCount 4 give 10 / 4 = 2. Pages 0 and 1 show 4 cells,
        // and page 2 shows 10 - 8 = 2. With totalSize 8, a page 2 would show 0.
        if (pageItemCount == 0) {
            return m_listInfo.size();
        }
        int totalPageCount = totalSize / pageItemCount;
        if (index == totalPageCount) {
            return totalSize - pageItemCount * index;
        } else {
            return pageItemCount;
        }
    }

    @Override
    public Object getItem(int i) {
        return m_listInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View recycledView;
        if (view == null)
            recycledView = LayoutInflater.from(m_context).inflate(R.layout.listitem_server_org_gridview_item, null);
        else
            recycledView = view;
        final ServerOrgZizhiEntity imageInfo = m_listInfo.get(i);

        final ImageView image = (ImageView) ViewHolder.get(recycledView, R.id.image);
        // The image is sized through CMTool before loading, on reused cells as well as new ones.
        CMTool.setHeightRelativeLayout(m_context, image, 100, 75, 3.0F, 40.0F);
        ImageLoaderUtil.defaultImage(image, imageInfo.m_szImage);

        return recycledView;
    }


}
