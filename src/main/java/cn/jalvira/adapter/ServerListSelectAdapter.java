/*
 * Shows a selectable list of ServerTypeListEntity service types; each row has a name and an icon
 * that marks selection. getView reads isSelect from each entity, so selection state lives in the
 * models rather than in the views. changeState flips a flag and calls notifyDataSetChanged to
 * redraw. The entity is stored as the name view's tag, so code holding that view can get the model
 * back.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.model.SetIndustryListEntity;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class ServerListSelectAdapter extends BaseAdapter {

    private Activity m_Context;
    private LayoutInflater m_listContainer;//创建视图容器并设置上下文
    private int m_itemViewResource;//item视图资源
    private List<ServerTypeListEntity> m_listItems;

    public ServerListSelectAdapter( Activity context , List<ServerTypeListEntity> list ,
                                    int resource ) {
        m_Context = context;
        m_listContainer = LayoutInflater.from( context );
        m_itemViewResource = resource;
        m_listItems = list;
    }

    @Override
    public int getCount( ) {
        return m_listItems.size( );
    }

    @Override
    public Object getItem( int position ) {
        return null;
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    @Override
    public View getView( int position , View convertView , ViewGroup parent ) {
        if( convertView == null ) {
            convertView = m_listContainer.inflate( m_itemViewResource , null );
        }
        ServerTypeListEntity model = m_listItems.get( position );
        TextView textView_name = ViewHolder.get( convertView , R.id.m_name );
        ImageView imageView_sel = ViewHolder.get( convertView , R.id.image_sel );

        textView_name.setText( model.base_Name );
        // Tagging the name view with its model lets code that has only the view, such as a click
        // handler, reach the entity.
        textView_name.setTag( model );
        // Selected rows show the accept icon and the others the arrow. Both branches set the image
        // and the visibility because a recycled view may hold the other state.
        if( model.isSelect ) {
            imageView_sel.setImageResource( R.mipmap.accept );
            imageView_sel.setVisibility( View.VISIBLE );
        } else {
            imageView_sel.setImageResource( R.mipmap.mine_arrow );
            imageView_sel.setVisibility( View.VISIBLE );
        }
        return convertView;
    }

    private static SetIndustryListEntity lastItemInfo;

    /**
     * Inverts the given entity's selection, keeps it in lastItemInfo and asks the list to redraw.
     */
    public void changeState( SetIndustryListEntity itemInfo ) {
        itemInfo.setSelect( ! itemInfo.isSelect( ) );
        lastItemInfo = itemInfo;
        notifyDataSetChanged( );
    }
}
