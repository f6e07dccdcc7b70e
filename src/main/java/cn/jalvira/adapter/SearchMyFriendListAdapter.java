/*
 * Feeds a PinnedSectionListView with friend and group search results, where each SearchFriendModel
 * is either a section header (m_szType 1) or a normal row (m_szType 0). getItemViewType passes
 * m_szType straight through. The list therefore recycles header and normal views separately, and
 * isItemViewTypePinned keeps only type 1 rows pinned at the top while scrolling. getView chooses
 * what to draw from m_szType and, for normal rows, from m_flag: plain text, a user, a group, or a
 * "查看更多" row. refresh swaps in a new list and redraws.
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
import cn.jalvira.model.SearchFriendModel;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class SearchMyFriendListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;//item视图资源
    private List<SearchFriendModel> m_listItems;

    /**
     * A null list becomes an empty ArrayList, so getCount and getView never meet a null list.
     */
    public void setList( ArrayList<SearchFriendModel> list ) {
        if( list != null ) {
            m_listItems = list;
        } else {
            m_listItems = new ArrayList<>();
        }
    }

    /**
     * The cast holds because setList only ever stores an ArrayList.
     */
    public ArrayList<SearchFriendModel> getList( ) {
        return (ArrayList<SearchFriendModel>)m_listItems;
    }

    public SearchMyFriendListAdapter( Context context ,
                                    ArrayList<SearchFriendModel> list ,
                                    int resource ) {
        m_Context = context;
        m_listContainer = LayoutInflater.from( context );
        m_itemViewResource = resource;
        setList( list );
    }

    @Override
    public int getCount( ) {
        return m_listItems.size( );
    }

    @Override
    public SearchFriendModel getItem( int position ) {
        return m_listItems.get( position );
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int i , View convertView , ViewGroup viewGroup ) {
        if( convertView == null ) {
            convertView = m_listContainer.inflate( m_itemViewResource , null );
        }
        TextView textView_NickName = ViewHolder.get( convertView , R.id.text_nickname );
        TextView textView_Theme = ViewHolder.get( convertView , R.id.text_theme );
        ImageView imageView_Header = ViewHolder.get( convertView , R.id.view_header );
        LinearLayout layout = ViewHolder.get( convertView , R.id.layout_background );

        final SearchFriendModel friendModel = getItem( i );
        // Normal rows first set the theme line and avatar back to VISIBLE, because a recycled view
        // may come from a row that hid them.
        if( friendModel.m_szType == 0 ) {
            layout.setBackgroundResource( R.drawable.selector_shape_round_sharp_no_border );
            textView_Theme.setVisibility( View.VISIBLE );
            imageView_Header.setVisibility( View.VISIBLE );
            // m_flag 0 is a text-only row, 1 draws m_imsUserInfo and 2 draws m_imsGroupInfo, so
            // the matching info field must be set for flags 1 and 2.
            if( friendModel.m_flag == 0 ) {
                textView_NickName.setText( friendModel.m_szText );
                textView_Theme.setVisibility( View.GONE );
                imageView_Header.setVisibility( View.GONE );
            } else if( friendModel.m_flag == 1 ) {
                // Nickname and user name are joined with no separator, so "abc" and "123" show as
                // "abc123".
                textView_NickName.setText( friendModel.m_imsUserInfo.m_szNickName + friendModel.m_imsUserInfo.m_szUserName );
                textView_Theme.setText( friendModel.m_imsUserInfo.m_szTheme );
                ImageLoaderUtil.setHeader( imageView_Header , friendModel.m_imsUserInfo );
            } else if( friendModel.m_flag == 2 ) {
                textView_NickName.setText( friendModel.m_imsGroupInfo.m_szGroupName );
                textView_Theme.setText( friendModel.m_imsGroupInfo.m_szTheme );
                ImageLoaderUtil.setGroupHeader( imageView_Header , friendModel.m_imsGroupInfo.m_ulGroupHeader );
            } else {
                // Any other flag draws only when the text contains "查看更多"; such rows use the same
                // text-only look as flag 0.
                if( friendModel.m_szText.contains( "查看更多" ) ) {
                    layout.setBackgroundResource( R.drawable.selector_shape_round_sharp_no_border );
                    textView_NickName.setText( friendModel.m_szText );
                    textView_Theme.setVisibility( View.GONE );
                    imageView_Header.setVisibility( View.GONE );
                }
            }
        } else if( friendModel.m_szType == 1 ) {
            layout.setBackgroundColor( m_Context.getResources( ).getColor( R.color.background_color ) );
            textView_NickName.setText( friendModel.m_szText );
            textView_Theme.setVisibility( View.GONE );
            imageView_Header.setVisibility( View.GONE );
        }
        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned( int viewType ) {
        return viewType == 1;
    }

    @Override
    public int getItemViewType( int position ) {
        // The returned type must be 0 or 1, because getViewTypeCount reports two types.
        return getItem( position ).m_szType;
    }

    @Override
    public int getViewTypeCount( ) {
        return 2;//HeaderItem or NormalItem
    }

    public void refresh( ArrayList<SearchFriendModel> list ) {
        setList( list );
        notifyDataSetChanged( );
    }
}
