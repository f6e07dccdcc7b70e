/*
 * Feeds ImsNews titles to a NoticeView. A row from getView shows a title and responds to taps only
 * after it is passed to setItem, which also opens NewsViewActivity on click.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.NoticeView;

import java.util.List;

public class NoticeAdapter{
	private List<ImsNews> mDatas;
	Context m_context ;
	
	public NoticeAdapter(BaseActivity context, List<ImsNews> datas) {
		this.m_context = context;
		mDatas = datas;
		// Null or empty data raises a RuntimeException, so the adapter always starts with at least
		// one item.
		if (mDatas == null || mDatas.isEmpty()) {
			throw new RuntimeException("nothing to show");
		}
	}

	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	public ImsNews getItem(int pos) {
		return mDatas.get(pos);
	}

	public View getView(NoticeView parent) {
		
		// Inflated with no parent, so attaching the row is left to the caller.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_roll_item, null);
	}

	public void setItem(View view, final ImsNews data){
		TextView textView = (TextView) view.findViewById(R.id.text_title);
		textView.setText(data.m_szTitle);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Rows with an empty title or the 暂无数据 placeholder do nothing on tap.
				if (StringUtils.isEmpty(data.m_szTitle) || data.m_szTitle.equals("暂无数据")) {
					return ;
				}
				
				// The transition is applied through the parent activity that hosts the home
				// screen.
				Intent intent = new Intent(m_context, NewsViewActivity.class);
				// Passes the news ID, a fixed type label and the collection flag, and starts the
				// activity with request code 0.
				intent.putExtra("newsid", data.m_szNewsID);
				intent.putExtra("type","政策快讯");
				intent.putExtra("isCollection", data.m_ulIsCollection);
				((BaseActivity) m_context).startActivityForResult(intent, 0);
				((BaseActivity) m_context).getParent().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
	}
}
