/*
 * Binds ServerListEntity service listings to rows with a picture, name, category, company and
 * starting price. getView reads the entity at its position from the caller's list. It fills each
 * text, using a fallback when the nested object is missing, and hands the picture to
 * ImageLoaderUtil. Each of these text views is set on every bind, so recycled rows show nothing
 * from an earlier listing.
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
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ServerHomeServerListAdapter extends BaseAdapter {

    private Context m_Context;//上下文
    private LayoutInflater m_listContainer;//创建视图容器并设置上下文
    private int m_itemViewResource;//item视图资源
    private List<ServerListEntity> m_listItems;

    public ServerHomeServerListAdapter( Context context , List<ServerListEntity> list ,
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
        ServerListEntity m_model = m_listItems.get( position );
        ImageView imageView = ViewHolder.get( convertView , R.id.image );
        ImageView imageView_new = ViewHolder.get( convertView , R.id.image_new );
        TextView textView_name = ViewHolder.get( convertView , R.id.text_name );
        TextView textView_type = ViewHolder.get( convertView , R.id.text_type );
        TextView textView_company = ViewHolder.get( convertView , R.id.text_company );
        TextView textView_price = ViewHolder.get( convertView , R.id.text_price );

        textView_name.setText( m_model.base_Name );
        // kindFirst may be null. The type line is then set to an empty string, so a recycled row
        // does not keep an old category.
        if( m_model.kindFirst != null ) {
            textView_type.setText( m_model.kindFirst.base_Name );
        } else {
            textView_type.setText( "" );
        }
        // Without a sysAuthentication, the company line reads "暂无" (none yet) instead of staying
        // blank.
        if( m_model.sysAuthentication != null ) {
            textView_company.setText( m_model.sysAuthentication.base_Name );
        } else {
            textView_company.setText( "暂无" );
        }
        // String.valueOf prints the price between the yuan sign and "起" (from), which marks it as
        // a starting price.
        textView_price.setText( "￥" + String.valueOf( m_model.price ) + "起" );

        // ImageLoaderUtil.defaultImage loads the entity's image value into the row's picture.
        ImageLoaderUtil.defaultImage( imageView , m_model.image );
        return convertView;
    }
}
