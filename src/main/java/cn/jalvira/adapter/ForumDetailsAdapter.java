/*
 * Binds a list of forum comments to rows of item_forum_comment, one row per entry. The adapter
 * keeps the caller's list itself rather than a copy, so the caller's changes show after
 * notifyDataSetChanged. getItemId is just the position.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.forum.ForumCommentModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

/**
 * 论坛帖子的评论列表：评论内容、评论人单位、评论时间。
 */
public class ForumDetailsAdapter extends BaseAdapter {

    private Context mContext;
    private List<ForumCommentModel> mList;

    public ForumDetailsAdapter(Context context, List<ForumCommentModel> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_comment, null);
        ForumCommentModel model = mList.get(position);
        TextView tv_content = ViewHolder.get(convertView, R.id.comment_content);
        TextView tv_company = ViewHolder.get(convertView, R.id.comment_company);
        TextView tv_time = ViewHolder.get(convertView, R.id.comment_time);
        // Content and company go through StringUtils.checkEmpty. The time is blanked when
        // createTime is null, so CMTool.getAllTimesDate is only ever called with a non-null value.
        tv_content.setText(StringUtils.checkEmpty(model.getContent()));
        tv_company.setText(StringUtils.checkEmpty(model.getCompanyName()));
        tv_time.setText(model.getCreateTime() == null ? "" : CMTool.getAllTimesDate(model.getCreateTime()));
        return convertView;
    }
}
