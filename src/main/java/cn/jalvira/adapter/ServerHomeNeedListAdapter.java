/*
 * Binds ServerNeedListEntity service requests to rows with a title, category, price and urgent
 * tag. The m_bVisible flag is fixed at construction. When it is false, getView only inflates or
 * reuses the row and returns it without binding any data. When it is true, each row reads its
 * entity from the caller's list, hides the "more" arrow, toggles the urgent tag, and fills title,
 * category and price.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class ServerHomeNeedListAdapter extends BaseAdapter {

    private Context m_Context;//上下文
    private LayoutInflater m_listContainer;//创建视图容器并设置上下文
    private int m_itemViewResource;//item视图资源
    private List<ServerNeedListEntity> m_listItems;
    /**
     * Final, so a given adapter either binds every row or none.
     */
    private final boolean m_bVisible;

    public ServerHomeNeedListAdapter( Context context , List<ServerNeedListEntity> list ,
                                      int resource , boolean visible ) {
        m_Context = context;
        m_listContainer = LayoutInflater.from( context );
        m_itemViewResource = resource;
        m_listItems = list;
        m_bVisible = visible;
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
        // Returning early still hands the list a view, as getView must, but the row shows only
        // what the inflated layout holds.
        if( ! m_bVisible ) {
            return convertView;
        }
        ServerNeedListEntity m_model = m_listItems.get( position );
        ImageView imageView_line = ViewHolder.get( convertView ,
                                                   R.id.imgage_line );
        ImageView imageView = ViewHolder.get( convertView ,
                                              R.id.image );
        ImageView imageView_new = ViewHolder.get( convertView ,
                                                  R.id.image_new );
        TextView textView_name = ViewHolder.get( convertView ,
                                                 R.id.text_name );
        TextView textView_type = ViewHolder.get( convertView ,
                                                 R.id.text_type );
        TextView textView_company = ViewHolder.get( convertView ,
                                                    R.id.text_company );
        TextView textView_price = ViewHolder.get( convertView ,
                                                  R.id.text_price );
        ImageView imageView_more = ViewHolder.get( convertView ,
                                                   R.id.image_more );
        final LinearLayout layoutOruger = ViewHolder.get( convertView ,
                                                                R.id.layout_tag );
        TextView textView_oruger = ViewHolder.get( convertView ,
                                                         R.id.text_tag );
        // The arrow is hidden on every bound row, recycled ones included.
        imageView_more.setVisibility( View.GONE );

        // Only the exact string "1" marks a request as urgent; null or any other value hides the
        // tag, and calling equals on the constant needs no null check. INVISIBLE rather than GONE
        // keeps the tag's space in the layout.
        if( "1".equals( m_model.m_szIsurgent ) ) {
            layoutOruger.setVisibility( View.VISIBLE );
        } else {
            layoutOruger.setVisibility( View.INVISIBLE );
        }

        textView_name.setText( m_model.m_szTitle );
        // With no second category only m_szKind1 is shown. Otherwise both are joined with a
        // full-width colon, so "A" and "B" become "A：B".
        if( StringUtils.isEmpty( m_model.m_szKind2 ) ) {
            textView_type.setText( m_model.m_szKind1 );
        } else {
            textView_type.setText( m_model.m_szKind1 + "：" + m_model.m_szKind2 );
        }
        // StringUtils.getFormatDouble formats the price string, and the yuan sign is put in front
        // of it.
        textView_price.setText( "￥" + StringUtils.getFormatDouble(
                m_model.m_szPrice ) );
        return convertView;
    }
}
