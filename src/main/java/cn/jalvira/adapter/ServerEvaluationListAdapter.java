/*
 * Lists OrderCommentModel comments as rows with a name, two star ratings, the comment text and its
 * time. Each getView reads the model at its position from the caller's list and writes every shown
 * field again, so recycled rows carry nothing over from earlier bindings. The item layout comes
 * from the resource id given to the constructor and supplies the text_name, retingbar_quality,
 * retingbar_attitude, text_content and text_time views.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.OrderCommentModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class ServerEvaluationListAdapter extends BaseAdapter {

    private Context m_Context;//上下文
    private LayoutInflater m_listContainer;//创建视图容器并设置上下文
    private int m_itemViewResource;//item视图资源
    private List<OrderCommentModel> m_listItems;

    public ServerEvaluationListAdapter( Context context , List<OrderCommentModel> list ,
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
        OrderCommentModel model = m_listItems.get( position );
        TextView textView_name = ViewHolder.get( convertView ,
                                                 R.id.text_name );
        RatingBar ratingBar_quality = ViewHolder.get( convertView ,
                                                      R.id.retingbar_quality );
        RatingBar ratingBar_attitude = ViewHolder.get( convertView ,
                                                       R.id.retingbar_attitude );
        TextView textView_content = ViewHolder.get( convertView ,
                                                    R.id.text_content );
        TextView textView_time = ViewHolder.get( convertView ,
                                                 R.id.text_time );

        // An empty user name is replaced by "匿名用户" (anonymous user), so the name line never shows
        // blank for such comments.
        if( StringUtils.isEmpty(model.username) ) {
            textView_name.setText( "匿名用户" );
        } else {
            textView_name.setText( model.username );
        }
        // rank1 fills the quality bar and rank2 the attitude bar; each RatingBar draws the value
        // against its own star count and step size.
        ratingBar_quality.setRating( model.rank1 );
        ratingBar_attitude.setRating( model.rank2 );

        textView_content.setText( model.note );
        // comment_Date is read by CMTool.getFormatedTimes, the result is divided by 1000, and
        // CMTool.getAllTime formats that value.
        textView_time.setText( CMTool.getAllTime(
                CMTool.getFormatedTimes( model.comment_Date ) / 1000 ) );
        return convertView;
    }
}
