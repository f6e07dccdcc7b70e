/*
 * Binds ServerCaseListEntity cases to rows that show category, user name, creation time and
 * description. The caller's list is used directly. Each getView reads the entry at its position
 * and fills four text views found through ViewHolder.get. The row layout comes from the
 * constructor's resource id, and every text is rewritten on each bind, so recycled rows keep
 * nothing from an earlier case.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ServerCaseListEntity;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class ServerCompanyCaseAdapter extends BaseAdapter {

    private Context m_Context;//上下文
    private LayoutInflater m_listContainer;//创建视图容器并设置上下文
    private int m_itemViewResource;//item视图资源
    private List<ServerCaseListEntity> m_listItems;

    public ServerCompanyCaseAdapter( Context context , List<ServerCaseListEntity> list ,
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
        ServerCaseListEntity m_model = m_listItems.get( position );
        TextView textView_type = ViewHolder.get( convertView ,
                                                 R.id.text_type );
        TextView textView_name = ViewHolder.get( convertView ,
                                                 R.id.text_name );
        TextView textView_time = ViewHolder.get( convertView ,
                                                 R.id.text_time );
        TextView textView_des = ViewHolder.get( convertView ,
                                                R.id.text_description );

        // With no second category only m_szKind1 is shown. Otherwise both are joined with a
        // full-width colon, so "A" and "B" become "A：B".
        if( StringUtils.isEmpty( m_model.m_szKind2 ) ) {
            textView_type.setText( m_model.m_szKind1 );
        } else {
            textView_type.setText( m_model.m_szKind1 + "：" + m_model.m_szKind2 );
        }
        textView_name.setText( m_model.m_szUsername );
        // StringUtils.toDateMill turns the stored creation time into display text.
        textView_time.setText( StringUtils.toDateMill( m_model.m_ulCreatetime ) );
        textView_des.setText( m_model.m_szContent );
        return convertView;
    }
}
