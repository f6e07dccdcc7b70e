/*
 * Drives a daily listening list of ImsEverydayListen items. Each row shows the title, the creation
 * time, the play state and the progress, plus a more button that slides an action panel into the
 * row. Only one panel exists at a time, held in m_content, and m_bVisible records whether it
 * should stay open. The panel is closed by posting HidePopEntity on the default EventBus, which
 * this adapter subscribes to itself. The owner must call unregistEventBus to end that
 * subscription.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DayJSJFListenListAdapter extends BaseAdapter
{
	private LayoutInflater m_listContainer; // 视图容器
	private Context m_context;

	private ICustomListener m_listener;

	private int m_nItemViewResource;

	private List<ImsEverydayListen> m_listItems;

	private boolean m_bVisible = false;
	private View m_content;
	
	public DayJSJFListenListAdapter(Context context, List<ImsEverydayListen> items,	int resource, ICustomListener listener)
	{
		m_context = context;
		m_listContainer = LayoutInflater.from(context);
		m_nItemViewResource = resource;
		m_listItems = items;
		m_listener = listener;
		// The isRegistered check avoids a second registration, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}
	
	/**
	 * With no thread mode given, EventBus runs this on the posting thread; the posts here come
	 * from getView and click handlers.
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity entity)
	{
		// This only acts while the panel is attached to a row. An id of -1 selects
		// CMTool.hideToolsFast; any other id uses CMTool.hideTools.
		if(m_content != null && m_content.getParent() != null)
		{
			m_bVisible = false;
			
			if("-1".equals(entity.getId()))
				CMTool.hideToolsFast(m_context, m_content);
			else
				CMTool.hideTools(m_context, m_content);
		}
	}

	public void unregistEventBus()
	{
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public int getCount()
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		}

		final ImsEverydayListen result = m_listItems.get(position);

		LinearLayout layoutBackground = (LinearLayout) ViewHolder.get(convertView, R.id.layout_background);
		ImageView imageListen = (ImageView) ViewHolder.get(convertView, R.id.image_ing);
		TextView textTitle = (TextView) ViewHolder.get(convertView, R.id.text_title);
		TextView textTime = (TextView) ViewHolder.get(convertView, R.id.time);
		TextView textFm = (TextView) ViewHolder.get(convertView, R.id.fm);
		TextView textHotkey = (TextView) ViewHolder.get(convertView, R.id.hotkey);
		ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.artist);
		SeekBar playProgress = (SeekBar) ViewHolder.get(convertView, R.id.pbDuration);
		// The seek bar only displays progress; disabling it stops the user from dragging it.
		playProgress.setEnabled(false);
		ImageView imageMore = (ImageView) ViewHolder.get(convertView, R.id.image_more);

		textTitle.setText(Html.fromHtml(result.title));
		try
		{
			// The creation time goes through three CMTool conversions and a parse with the pattern
			// yyyy-MM-dd HH:mm:ss; any failure along the way leaves the time blank.
			textTime.setText(CMTool.getNewsFormatedTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(CMTool.getAllTimes(CMTool.getFormatedTimes(result.base_CreateTime)))));
		}
		catch (Exception e)
		{
			textTime.setText("");
		}
		textHotkey.setVisibility(View.GONE);

		// isPlaying 1 starts the frame animation on the row icon with a red title. 0 keeps the
		// icon shown but stopped, also with a red title. Any other value hides the icon and uses
		// tvc3.
		if (result.isPlaying == 1)
		{
			textTitle.setTextColor(m_context.getResources().getColor(R.color.red));
			imageListen.setVisibility(View.VISIBLE);
			imageListen.setBackgroundResource(R.drawable.anim_daylisten);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageListen.getBackground();
			animationDrawable.start();
		}
		else if (result.isPlaying == 0)
		{
			textTitle.setTextColor(m_context.getResources().getColor(R.color.red));
			imageListen.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageListen.getBackground();
			animationDrawable.stop();
		}
		else
		{
			textTitle.setTextColor(m_context.getResources().getColor(R.color.tvc3));
			imageListen.setVisibility(View.INVISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageListen.getBackground();
			animationDrawable.stop();
		}

		playProgress.setProgress(result.m_progress);
		
		// While no panel is meant to be open, every bind posts a hide, so the current panel closes
		// when rows are rebound.
		if(!m_bVisible)
			EventBus.getDefault().post(new HidePopEntity());
		
		final View finalConvertView = convertView;
		
		imageMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMore(finalConvertView,result,position);
				// This is set after showMore, whose own hide post resets the flag. Later binds
				// then stop posting hides until the panel is dismissed.
				m_bVisible = true;
			}
		});

		return convertView;
	}
	
	public void refresh(ArrayList<ImsEverydayListen> result)
	{
		m_listItems = result;
		notifyDataSetChanged();
	}
	
	private void showMore(View convertView,final ImsEverydayListen result,final int position)
	{
		// Posting first closes any panel still open in another row before m_content is replaced.
		EventBus.getDefault().post(new HidePopEntity());
		
		m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
		// The panel width is the screen width minus 90 dp: on a 1080 px screen where 90 dp is 270
		// px, it is 810 px wide. The row root must be a ViewGroup for addView.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90),ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)convertView).addView(m_content);
		
		CMTool.showTools(m_context, m_content);
	
		
		LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content,R.id.layout_none);
		TextView textContact = (TextView) ViewHolder.get(m_content,R.id.text_contact);
		TextView textCollect = (TextView) ViewHolder.get(m_content,R.id.text_collect);
		textContact.setVisibility(View.GONE);
		textCollect.setText("分享");
		
		layoutNone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventBus.getDefault().post(new HidePopEntity());
				m_bVisible = false;
			}
		});
		
		textCollect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_bVisible = false;
				
				EventBus.getDefault().post(new HidePopEntity());
				// Code 3 reports the text_collect action for this item and position, after the
				// panel has been told to close.
				m_listener.onCustomListener(3,result,position);
			}
		});
	}
}
