/*
 * Shows a paged list of daily listening items fetched from the server, narrowed by an optional
 * search key from the launching intent, and controls playback through a bound NatureService.
 * initVariables binds the service and reads the key, initViews wires the click, pull and scroll
 * listeners, and loadData requests the first page. Pages of 10 are requested at offset m_index,
 * and m_isRefresh decides whether the next response replaces the list or appends to it. Each item
 * carries isPlaying (1 playing, 0 paused, -1 for the rest) and m_progress. Item clicks, the play
 * button, service broadcasts handled by ProgressReceiver and the "DayListenActivity" event all
 * rewrite these before refreshing the adapter.
 */
package cn.jalvira.activity.homePage.daylisten;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.DayListenListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.DayListenViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SeachDayListenActivity extends BaseActivity
{
    private LinearLayout            m_layoutHead;
    private ImageView               m_imagePlay;
    private LinearLayout            m_layoutTv;
    private TextView                m_textTitle;
    private PullRefreshListView m_listview;
    /**
     * Offset sent with the next page request. setRefresh resets it to 0, and each successful page
     * advances it by the number of items received.
     */
    private int                     m_index               = 0;
    /**
     * When true, the next success, or an empty-result failure, clears m_lists before adding items.
     * The flag is cleared once it has been used.
     */
    private boolean                 m_isRefresh           = true;
    private DayListenListAdapter    m_adapter;

    private ArrayList<ImsEverydayListen> m_lists;

    /**
     * Index in m_lists of the item last clicked or reported by the service. It stays -1 until
     * then, which keeps the play button inert.
     */
    private int                          m_currentMusic   = -1;
    /**
     * Last positive playback position from ACTION_UPDATE_PROGRESS. It is set back to 0 before a
     * fresh start.
     */
    private int                          m_currentPosition   = 0;
    /**
     * Duration from ACTION_UPDATE_DURATION, used as the denominator of the progress percentage.
     */
    private int                          m_currentMax     ;
    /**
     * Highest percentage already shown for the current item. The adapter is refreshed only when
     * progress exceeds it, and it resets to 0 on a track change.
     */
    private int m_oldProgress;

    /**
     * Static, so it is shared by every instance. An item click sets it to "1" when a search key is
     * present and to "0" otherwise.
     */
    public  static String m_isDaylistenSearch = "0";

    /**
     * Assigned in onServiceConnected, which runs some time after the asynchronous bind. Several
     * paths check it for null before use.
     */
    private NatureService.NatureBinder m_natureBinder;

    private String                       m_key             = "";

    /**
     * True while the list is neither flinging nor touch-scrolling. Progress broadcasts refresh the
     * adapter only then.
     */
    private boolean                      isStop            = true;

    /**
     * Set true once onStop has unregistered the receiver. registerReceiver combines it with a null
     * check to decide whether to register a new receiver.
     */
    public boolean                       m_bIsUnRegister;

    public ProgressReceiver              m_progressReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_home_day_listen;
    }

    @Override
    protected void initVariables()
    {
        connectToNatureService();

        // A null or empty key means an unfiltered list and a search flag of "0" on click.
        m_key = this.getIntent().getStringExtra("key");
        m_lists = new ArrayList<ImsEverydayListen>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_layoutHead = (LinearLayout) findViewById(R.id.layout_head);
        setTitle("每日一听");
        m_layoutHead.setVisibility(View.GONE);
        m_imagePlay = (ImageView) getViewById(R.id.image_play);
        m_layoutTv = (LinearLayout) getViewById(R.id.layout_tv);
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_imagePlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Acts only after an item has been chosen. It posts the "MainPouseActivity" event,
                // then toggles playback of that item.
                if (m_currentMusic >= 0)
                {
                    EventBus.getDefault().post("MainPouseActivity");
                    play(m_currentMusic);
                }
            }
        });

        m_adapter = new DayListenListAdapter(SeachDayListenActivity.this, m_lists, R.layout.list_item_home_day_listen, listener);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The network check comes before any state change, so an offline click leaves the
                // selection untouched.
                if (!CMTool.CheckNetwork(SeachDayListenActivity.this))
                {
                    toast("网络请求异常，请稍后重试！");
                    return;
                }
                if(StringUtils.isEmpty(m_key)) {
                    m_isDaylistenSearch = "0";
                }else {
                    m_isDaylistenSearch = "1";
                }
                m_currentMusic = position;

                MyApplication daylisten = (MyApplication)getApplication();
                daylisten.m_szDaylisten = m_lists.get(position).title;

                MyApplication listen = (MyApplication)getApplication();
                // Compares the application's stored base_Id with the clicked item's id and posts
                // "MainPouseActivity" for the same item or "MainWindow" for another. The stored id
                // is overwritten only after this comparison.
                if(listen.m_szListen .equals(m_lists.get(position).base_Id)) {
                    EventBus.getDefault().post("MainPouseActivity");
                }else {
                    EventBus.getDefault().post("MainWindow");
                }

                MyApplication time = (MyApplication)getApplication();
                time.m_szListen = m_lists.get(position).base_Id;

                // An item that is already playing (1) or paused (0) is just toggled through
                // play(). Only items marked -1 fall through to a fresh start below.
                if (m_lists.get(m_currentMusic).isPlaying == 1)
                {
                    play(m_currentMusic);
                    EventBus.getDefault().post(m_lists.get(position));
                    return;
                }

                if (m_lists.get(m_currentMusic).isPlaying == 0)
                {
                    play(m_currentMusic);
                    EventBus.getDefault().post(m_lists.get(position));
                    return;
                }

                // Fresh start: clear the progress trackers, mark every item -1, mark the chosen
                // one 1, and have the service play the whole list from position 0. For example,
                // clicking item 3 while item 1 plays sets item 1 to -1 and item 3 to 1, then calls
                // startPlay(3, 0, list).
                m_oldProgress = 0;
                m_currentPosition = 0;
                m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
                m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
                for (int i = 0; i < m_lists.size(); i++)
                {
                    m_lists.get(i).isPlaying = -1;
                    m_lists.get(i).m_progress = 0;
                }
                m_lists.get(m_currentMusic).isPlaying = 1;
                m_adapter.refresh(m_lists);
                m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_lists);
                EventBus.getDefault().post(m_lists.get(position));
            }
        });
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                setRefresh();
            }

            @Override
            public void onLoad()
            {
                // A pull-up appends the next page at the current offset without clearing the list,
                // unless a failed refresh left the offset at 0.
                m_isRefresh = m_index == 0;
                GetDayListen();
            }
        });

        m_listview.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Flinging or touch-scrolling sets isStop false, which suppresses adapter
                // refreshes from progress updates.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    isStop = false;
                }
                else
                {
                    isStop = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (StringUtils.isEmpty(m_lists))
                {
                    return;
                }
                try
                {
                    // The floating bar is hidden while the current item lies below the first
                    // visible row. For example, with current 5 and first visible 2 it is hidden.
                    // Any exception from the list access below is caught and ignored, leaving
                    // visibility unchanged.
                    if (m_currentMusic > firstVisibleItem)
                    {
                        m_layoutTv.setVisibility(View.GONE);
                    }
                    else
                    {
                        // The bar is left as it is unless the current item is playing or paused.
                        if (m_lists.get(m_currentMusic).isPlaying != 1 && m_lists.get(m_currentMusic).isPlaying != 0)
                        {
                            return;
                        }
                        // For item 0 the bar shows only once row 0 has scrolled off (first visible
                        // 1 or more). For any other item it also shows when that item is exactly
                        // the first visible row.
                        if (m_currentMusic == 0)
                        {
                            if (m_currentMusic < firstVisibleItem)
                            {
                                m_layoutTv.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                m_layoutTv.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            m_layoutTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch (Exception ex)
                {

                }

            }
        });

    }

    @Override
    protected void loadData()
    {
        // Shows the refresh indicator, then requests the first page from offset 0.
        m_listview.startFirst();
        setRefresh();
    }

    /**
     * Toggles the service between pause and start based on its current state, and updates the icon
     * and the item's isPlaying to match. It does nothing when the list is empty.
     */
    private void play(int position)
    {
        if (StringUtils.isEmpty(m_lists))
        {
            return;
        }
        if (m_natureBinder.isPlaying())
        {
            m_natureBinder.pouse();
            m_imagePlay.setImageResource(R.mipmap.daylisten_play);
            m_lists.get(position).isPlaying = 0;
            m_adapter.refresh(m_lists);
        }
        else
        {
            m_natureBinder.start();
            m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
            m_lists.get(position).isPlaying = 1;
            m_adapter.refresh(m_lists);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void GetDayListen()
    {
        // Requests 10 items at offset m_index with six empty filters and the search key last. The
        // callback merges the result into m_lists.
        DayListenViewModel.FetchDayListen(this, UtilHttpRequest.getIDayListenResource().FetchDayListen(m_index, 10L, "", "", "", "", "", "", m_key), new ResultArrayCallBack()
        {
            @Override
            public void onSuccess(List tResult)
            {
                // Clearing before appending is what makes a refresh replace the list instead of
                // extending it.
                if (m_isRefresh)
                {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                // Decides from the raw result whether further pages are offered.
                setMore((List<ImsEverydayListen>) tResult);
                if (!StringUtils.isEmpty(tResult))
                {
                    m_lists.addAll((List<ImsEverydayListen>) tResult);
                    if (!StringUtils.isEmpty(m_key))
                    {
                        // highlight the search key inside each title
                        for (int i = m_lists.size() - tResult.size(); i < m_lists.size(); i++)
                        {
                            // Starting at size minus tResult.size() touches only the items just
                            // appended, so earlier titles are not marked twice. For example, 10
                            // old and 10 new items run i from 10 to 19. replace swaps every
                            // literal occurrence of the key.
                            m_lists.get(i).title = m_lists.get(i).title.replace(m_key, CMTool.SetRedText(m_key));
                        }
                    }
                    // A short last page grows the offset by its own size, so 4 items after 20 make
                    // the offset 24.
                    m_index += tResult.size();
                }
                m_adapter.notifyDataSetChanged();
                // The page can arrive before the service connects, so the call is skipped while
                // the binder is null.
                if (m_natureBinder != null)
                {
                    m_natureBinder.notifyActivity();
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg)
            {
                onRefreshComplete();
                // Only the HttpResultEmpty message counts as an empty result, and a pending
                // refresh then clears the list. Other failures keep the list, and m_index is
                // unchanged, so the next load retries the same offset.
                if (msg != null && msg.equals(Cmd.HttpResultEmpty))
                {
                    if (m_isRefresh)
                    {
                        m_isRefresh = false;
                        m_lists.clear();
                    }
                    m_adapter.notifyDataSetChanged();
                }
                updateSuccessView();
            }
        });
    }

    private void setRefresh()
    {
        // Resetting the offset and setting the flag together make the next response replace the
        // whole list.
        m_index = 0;
        m_isRefresh = true;
        GetDayListen();
    }

    private void onRefreshComplete()
    {
        // Ends both the pull-down and the pull-up indicators, whichever one started the request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    @SuppressWarnings("rawtypes")
    private void setMore(List ret)
    {
        // A null result marks more data available without changing pull-up. A full page of 10
        // enables pull-up, and fewer disables it, so 7 items end paging.
        if (ret == null)
        {
            m_listview.setHasMoreData(true);
            return;
        }
        if (ret.size() >= 10)
        {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        }
        else
        {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            // The binder is cast to NatureService.NatureBinder, and the play icon is synced with
            // whatever the service is doing at connect time.
            m_natureBinder = (NatureService.NatureBinder) iBinder;
            if (m_natureBinder.isPlaying())
            {
                m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
            }
            else
            {
                m_imagePlay.setImageResource(R.mipmap.daylisten_play);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    };

    private void connectToNatureService()
    {
        // The application context is used to bind here and to unbind in onDestroy, so both calls
        // use the same context.
        Intent intent = new Intent(getApplicationContext(), NatureService.class);
        // 以服务的形式运行
        getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume re-registers the progress receiver and resyncs the list.
        updataProgress();
    }

    public void updataProgress()
    {
        // A resume registers a receiver unless one is still registered. onStop unregisters it
        // again, so registrations stay in pairs.
        registerReceiver();
        if (m_natureBinder != null)
        {
            m_natureBinder.notifyActivity();
        }
        m_adapter.refresh(m_lists);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Unregisters only when the flag shows a receiver is still registered.
        if (!m_bIsUnRegister)
        {
            m_bIsUnRegister = true;
            getApplicationContext().unregisterReceiver(m_progressReceiver);
        }
    }

    public void registerReceiver()
    {
        // Returns early while a receiver exists and is still registered. Otherwise it registers a
        // new receiver for the progress, duration and current-music actions.
        if (m_progressReceiver != null && !m_bIsUnRegister)
        {
            return;
        }
        m_bIsUnRegister = false;
        m_progressReceiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NatureService.ACTION_UPDATE_PROGRESS);
        filter.addAction(NatureService.ACTION_UPDATE_DURATION);
        filter.addAction(NatureService.ACTION_UPDATE_CURRENT_MUSIC);
        getApplicationContext().registerReceiver(m_progressReceiver, filter);
    }

    /**
     * Applies service broadcasts to the list. Entities not found in m_lists are ignored, and
     * matching relies on how contains and indexOf compare ImsEverydayListen.
     */
    class ProgressReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            try
            {
                if (NatureService.ACTION_UPDATE_PROGRESS.equals(action))
                {
                    int currentTime = intent.getIntExtra(NatureService.ACTION_UPDATE_PROGRESS, 0);
                    ImsEverydayListen entity = intent.getParcelableExtra(NatureService.ACTION_UPDATE_PROGRESS_ENTITY);
                    if(!m_lists.contains(entity))
                    {
                        return;
                    }
                    m_currentMusic = m_lists.indexOf(entity);
                    if (currentTime > 0)
                    {
                        m_currentPosition = currentTime;
                        try{
                            // The percentage is computed in whole seconds. For example, a position
                            // of 45000 and a max of 180000 give 45*100/180 = 25. A max under 1000
                            // makes the divisor 0, so the exception is caught and progress keeps
                            // its old value.
                            m_lists.get(m_currentMusic).m_progress = (m_currentPosition / 1000) * 100 / (m_currentMax / 1000);
                        } catch (Exception e){
                        }
                        // The adapter is refreshed only when the percentage grows and the list is
                        // not scrolling.
                        if (m_lists.get(m_currentMusic).m_progress > m_oldProgress)
                        {
                            m_oldProgress = m_lists.get(m_currentMusic).m_progress;
                            if (isStop)
                            {
                                m_adapter.refresh(m_lists);
                            }
                        }
                    }
                }
                else if (NatureService.ACTION_UPDATE_CURRENT_MUSIC.equals(action))
                {
                    ImsEverydayListen entity = intent.getParcelableExtra(NatureService.ACTION_UPDATE_CURRENT_MUSIC_ENTITY);
                    if(!m_lists.contains(entity))
                    {
                        return;
                    }
                    // On a track change, every item is reset, the new one is marked by the
                    // service's current state, and the bar title is updated.
                    m_currentMusic = m_lists.indexOf(entity);
                    m_oldProgress = 0;
                    if (!StringUtils.isEmpty(m_lists))
                    {
                        for (int i = 0; i < m_lists.size(); i++)
                        {
                            m_lists.get(i).isPlaying = -1;
                            m_lists.get(i).m_progress = 0;
                        }
                        if (m_natureBinder.isPlaying())
                        {
                            m_lists.get(m_currentMusic).isPlaying = 1;
                        }
                        else
                        {
                            m_lists.get(m_currentMusic).isPlaying = 0;
                        }
                        m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
                        m_adapter.refresh(m_lists);
                    }
                }
                else if (NatureService.ACTION_UPDATE_DURATION.equals(action))
                {
                    // Stored for later progress broadcasts. Progress that arrives before any
                    // duration hits the zero-divisor case above.
                    m_currentMax = intent.getIntExtra(NatureService.ACTION_UPDATE_DURATION, 0);
                }
            }
            catch (Exception ex)
            {
                // After any failure while handling a broadcast, the service is asked to notify
                // again if it is connected.
                if (m_natureBinder != null)
                {
                    m_natureBinder.notifyActivity();
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the adapter's EventBus registration and the service binding made in
        // initVariables.
        m_adapter.unregistEventBus();
        getApplicationContext().unbindService(serviceConnection);
    }

    /**
     * The "DayListenActivity" string event marks every item -1 and clears all progress.
     */
    @Subscribe
    public void onEventMainThread(String str)
    {
        if(str!=null&&str.equals("DayListenActivity"))
        {
            Reset();
        }
    }

    private void Reset()
    {
        for (int i = 0; i < m_lists.size(); i++)
        {
            m_lists.get(i).isPlaying = -1;
            m_lists.get(i).m_progress = 0;
        }
        m_adapter.refresh(m_lists);
    }

    private ICustomListener listener = new ICustomListener()
    {
        @Override
        public void onCustomListener(int event, Object data, int syccess)
        {
            ImsEverydayListen entity = (ImsEverydayListen) data;
            // Event 3 from the adapter opens sharing for that item. Other events are ignored.
            if (event == 3)
            {
                InitMenuPopWindow(entity);
            }
        }
    };

    private void InitMenuPopWindow(ImsEverydayListen entity)
    {
        // The %d format requires base_Id to be an integral number.
        String url = String.format("http://m.share-site.example/VoiceView.aspx?id=%d", entity.base_Id);
        CMTool.showShare(entity.title, url, entity.title, false, null,null,null,"");
    }
}
