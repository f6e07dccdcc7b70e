/*
 * Shows search-history strings, one per row, and reports taps on each row's delete icon to the
 * ICustomListener given at construction. The adapter keeps the caller's list reference. The caller
 * changes that list and then calls notifyDataSetChanged to redraw.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class Search_HistoryAdapter extends BaseAdapter {

    private Context m_Context;//上下文
    private LayoutInflater m_listContainer;//创建视图容器并设置上下文
    private int m_itemViewResource;//item视图资源
    /**
     * Held by reference from the constructor, so getCount reflects the caller's list as it is at
     * each call.
     */
    private List<String> m_listItems;
    private ICustomListener m_listener;

    public Search_HistoryAdapter( Context context , List<String> list , int resource ,
                                  ICustomListener l ) {
        m_Context = context;
        m_listContainer = LayoutInflater.from( context );
        m_itemViewResource = resource;
        m_listItems = list;
        m_listener = l;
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
    public View getView( final int position , View convertView , ViewGroup parent ) {
        if( convertView == null ) {
            // Inflating against parent with attachToRoot false applies the row root's layout
            // parameters without attaching the row to the list directly.
            convertView = m_listContainer.inflate( m_itemViewResource ,
                                                   parent ,
                                                   false );
        }
        TextView textView = ViewHolder.get( convertView ,
                                            R.id.m_name );
        ImageView imageView = ViewHolder.get( convertView ,
                                              R.id.m_del );

        final String result = m_listItems.get( position );
        textView.setText( result );
        // A fresh listener is set on every bind, so a recycled view reports the row it now shows.
        // The callback passes code 0, the history text and its position.
        imageView.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View view ) {
                m_listener.onCustomListener( 0 ,
                                             result ,
                                             position );
            }
        } );
        return convertView;
    }
}
