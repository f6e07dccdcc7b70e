/*
 * Binds ForumInfoModel items to item_forum_list rows showing title, HTML-rendered content, company
 * name and creation time. getView inflates a row only when none is recycled. It then looks up the
 * four text views through ViewHolder.get and fills each from the model after passing the value
 * through StringUtils.checkEmpty.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.forum.ForumInfoModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class ForumListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ForumInfoModel> mList;

    public ForumListAdapter(Context context, List<ForumInfoModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_list, null);
        // Rows are read straight from the shared list, so the caller must keep it in step with
        // notifyDataSetChanged.
        ForumInfoModel model = mList.get(position);
        TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.article_title);
        TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.article_content);
        TextView tv_company = (TextView) ViewHolder.get(convertView, R.id.company_name);
        TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.publish_time);
        tv_title.setText(StringUtils.checkEmpty(model.getTitle()));
        // The content is parsed as HTML so markup in the post body is rendered rather than shown
        // as tags.
        tv_content.setText(Html.fromHtml(StringUtils.checkEmpty(model.getContent())));
        tv_company.setText(StringUtils.checkEmpty(model.getCompanyName()));
        // getCreateTime is formatted through CMTool.getAllTimesDate before the empty check, so
        // checkEmpty sees the formatted text.
        tv_time.setText(StringUtils.checkEmpty(CMTool.getAllTimesDate(model.getCreateTime())));
        return convertView;
    }
}
