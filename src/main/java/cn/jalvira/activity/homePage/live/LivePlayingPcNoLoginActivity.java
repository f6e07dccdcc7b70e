/*
 * Shows a live room to a user who is not logged in. It reads intent extras, fetches the live
 * record by id, and picks one of three displays: a countdown when time remains, a play button when
 * the stream has not ended, or an "ended" label. It then adds an info page to the ViewPager. Play,
 * chat and reservation taps all open login. On a successful return it hands the fetched entity to
 * LivePlayingPcActivity and closes itself. onDestroy undoes the EventBus registration made in
 * initData and cancels the countdown and tracked requests.
 */
package cn.jalvira.activity.homePage.live;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ILivePlaying;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.LiveListEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 用来处理"未登录"状态 进入直播页面的情况
 */

public class LivePlayingPcNoLoginActivity extends FragmentActivity {

    private List<Fragment> m_listFragment = new ArrayList<Fragment>();

    private ImageView m_imaNoLiveBack;
    private TextView m_textLiveInfo, m_textLiveChat;
    private TextView m_textLiveComlete;
    private RelativeLayout m_relaNoLive;
    private ImageView m_imaPlayBack;
    private ViewPager m_viewpagerChat;
    private LinearLayout m_layoutLoading, m_layoutError;
    private ImageButton m_imaPlay;

    private Handler m_handler;

    private boolean m_boolIsBackground=false;

    /**
     * LivingState starts from the "playingstate" extra and is compared against the four state
     * constants below.
     */
    private int LivingState=0;
    private int StateNotLiving=0;
    private int StateLiving=1;
    private int StateLiveComplete=2;
    private int StateLiveError=3;

    private String m_strVideoPath, m_intRoomId, m_strBackPic;

    private long m_longLiveId;

    private LiveListEntity entity;
    private TextView m_textDay,m_textHour,m_textMinute,m_textSec,m_text_advance;
    /**
     * Every call started through FetchList is kept here so onDestroy can cancel it.
     */
    private List<Call> m_listRequest;
    /**
     * Milliseconds left before the stream starts, taken from the fetched record and reduced by the
     * countdown.
     */
    private Long m_longDiffrence;
    private View m_viewLeftLine, m_viewRightLine;
    private MyApplication m_application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveplaying_pc_nologin);

        // initData must run first because FetchData needs m_longLiveId, and initView must precede
        // FetchData because its callbacks touch the views.
        initData();
        initView();
        FetchData();
    }
    /**
     * Only called after a successful fetch, because it reads entity.m_szContent for the info page.
     */
    private void addFragment(){
        Fragment liveInfoFragment = new LiveInfoFragment();
        Bundle args = new Bundle();
        args.putString("liveinfo", entity.m_szContent);
        liveInfoFragment.setArguments(args);
        m_listFragment.add(liveInfoFragment);
        m_viewpagerChat.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
    }

    private void FetchData() {
        ILivePlaying iLiveing = UtilHttpRequest.getILiveing();
        Call call = iLiveing.FetchLiveInfo(m_longLiveId, MyApplication.m_szSessionId);
        FetchList(call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                m_layoutError.setVisibility(View.INVISIBLE);
                m_layoutLoading.setVisibility(View.INVISIBLE);
                List<LiveListEntity> listLive = LiveListEntity.parse(list);
                // Only the first returned record is used.
                entity = listLive.get(0);

                ImageLoaderUtil.defaultImage(m_imaNoLiveBack, entity.m_szPic);
                // A positive remaining time means the stream has not started, so a countdown and a
                // red "预约" button are shown. Otherwise m_intIsEnd of 0 shows the play button, and
                // anything else is treated as ended.
                if (entity.m_szResidueTime>0){
                    m_longDiffrence = entity.m_szResidueTime;
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.defaultImage(m_imaNoLiveBack, entity.m_szPic);
                    m_text_advance.setText("预约");
                    ((GradientDrawable) m_text_advance.getBackground()).setColor(getResources().getColor(R.color.red));
                    startCountDown();
                }else if(entity.m_intIsEnd == 0) {
                    m_relaNoLive.setVisibility(View.INVISIBLE);
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    m_layoutError.setVisibility(View.INVISIBLE);
                    m_imaPlay.setVisibility(View.VISIBLE);
                }else {
                    // Only this branch changes LivingState; the other two keep the value from the
                    // intent.
                    LivingState=StateLiveComplete;
                    m_relaNoLive.setVisibility(View.INVISIBLE);
                    m_textLiveComlete.setVisibility(View.VISIBLE);
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    m_imaPlay.setVisibility(View.INVISIBLE);
                }

                addFragment();
            }

            @Override
            public void onFailure(String response) {
                m_layoutLoading.setVisibility(View.INVISIBLE);
                m_layoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initData() {

        Intent intent = getIntent();
        m_strVideoPath = intent.getStringExtra("videoPath");

        // A missing extra gives 0, which equals StateNotLiving.
        LivingState=intent.getIntExtra("playingstate",0);
        m_intRoomId=intent.getStringExtra("roomid");
        m_strBackPic = intent.getStringExtra("backpic");
        m_longLiveId = intent.getLongExtra("id",0);

        m_application = (MyApplication)getApplication();

        // The check avoids registering twice if initData runs again.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private Runnable runnable;
    /**
     * Draws the current time once, then ticks once per second until it reaches zero.
     */
    private void startCountDown(){

        m_imaNoLiveBack.setVisibility(View.VISIBLE);
        m_textDay = (TextView)findViewById(R.id.countdown_day);
        m_textHour = (TextView)findViewById(R.id.countdown_hour);
        m_textMinute = (TextView)findViewById(R.id.countdown_minute);
        m_textSec = (TextView)findViewById(R.id.countdown_sec);

        m_handler = new Handler();
        setCountTime(m_longDiffrence);

        // Each run subtracts 1000 ms, redraws and reposts itself. Once the value is no longer
        // positive it stops and reveals the play button.
        runnable= new Runnable() {
            @Override
            public void run() {
                if(m_longDiffrence>0){
                    m_longDiffrence=m_longDiffrence-1000;
                    setCountTime(m_longDiffrence);
                    m_handler.postDelayed(this,1000);//每至1000毫秒后执行当前线程
                }else {
                    m_handler.removeCallbacks(this);
                    m_relaNoLive.setVisibility(View.INVISIBLE);
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    m_imaPlay.setVisibility(View.VISIBLE);
                }
            }
        };

        m_handler.postDelayed(runnable,1000);
    }

    /**
     * Splits milliseconds into zero-padded day, hour, minute and second fields. For example,
     * 90061000 gives 1 day (86400000), then 1 hour (3600000), 1 minute (60000) and 1 second, shown
     * as 01 01 01 01.
     */
    public void setCountTime(Long duration){

        long day = duration/(24 * 60 * 60 * 1000);
        String strDay = null;
        if(day<10){
            strDay = "0"+day;
        }else {
            strDay = String.valueOf(day);
        }

        // 86400000 is milliseconds per day and 3600000 is milliseconds per hour; each unit is
        // removed before the next one is computed.
        long hour = (duration-day*86400000)/(60*60*1000);
        String strHour = null;
        if(hour<10){
            strHour = "0"+hour;
        }else {
            strHour = String.valueOf(hour);
        }

        long min = ((duration-day*86400000) - hour*3600000)/(60*1000);
        String strMin = null;
        if(min<10){
            strMin = "0"+min;
        }else {
            strMin = String.valueOf(min);
        }

        long s = (duration - day*86400000 - hour*3600000 - min*60000)/1000;
        String strSec = null;
        if(s<10){
            strSec = "0"+s;
        }else {
            strSec = String.valueOf(s);
        }

        m_textDay.setText(strDay);
        m_textHour.setText(strHour);
        m_textMinute.setText(strMin);
        m_textSec.setText(strSec);
    }

    private void initView() {
        m_imaNoLiveBack = (ImageView)findViewById(R.id.nolive_back);
        m_text_advance = (TextView)findViewById(R.id.advance);
        m_relaNoLive = (RelativeLayout)findViewById(R.id.noliveingview);
        m_imaPlayBack = (ImageView)findViewById(R.id.player_exit);
        m_viewpagerChat = (ViewPager)findViewById(R.id.chatviewpager);
        m_textLiveInfo = (TextView)findViewById(R.id.liveinfo);
        m_textLiveChat = (TextView)findViewById(R.id.chatlist);
        m_viewLeftLine = findViewById(R.id.selectleft);
        m_viewRightLine = findViewById(R.id.selectright);
        m_textLiveComlete = (TextView)findViewById(R.id.liveover_text);

        m_imaPlay = (ImageButton)findViewById(R.id.live_play);
        m_layoutLoading = (LinearLayout)findViewById(R.id.prompt_loading);
        m_layoutError = (LinearLayout)findViewById(R.id.prompt_loading_error);

        m_imaNoLiveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the cover image toggles the exit button's visibility.
                if (m_imaPlayBack.getVisibility()==View.VISIBLE){
                    m_imaPlayBack.setVisibility(View.INVISIBLE);
                }else {
                    m_imaPlayBack.setVisibility(View.VISIBLE);
                }
            }
        });

        m_imaPlayBack.setOnClickListener(mOnClickEvent);

        m_imaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play, chat and reservation taps each open login with request code 100, which
                // onActivityResult handles.
                Intent intent=new Intent(LivePlayingPcNoLoginActivity.this, LoginActvity.class);
                intent.putExtra("result","login");
                startActivityForResult(intent, 100);
            }
        });

        // Tapping the error panel retries the fetch.
        m_layoutError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FetchData();
            }
        });

        m_textLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(LivePlayingPcNoLoginActivity.this, LoginActvity.class);
                intent.putExtra("result","login");
                startActivityForResult(intent, 100);
            }
        });

        m_text_advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(LivePlayingPcNoLoginActivity.this, LoginActvity.class);
                intent.putExtra("result","login");
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code and a loaded entity are checked; the request code is not. The
        // extras copy the entity fields under the keys initData reads, and finish removes this
        // screen from the back stack.
        if (resultCode==RESULT_OK && entity != null){
            Intent intent=new Intent(LivePlayingPcNoLoginActivity.this, LivePlayingPcActivity.class);
            intent.putExtra("playingstate",entity.m_intStatus);
            intent.putExtra("roomid",entity.m_szChatRoomId);
            intent.putExtra("videoPath",entity.m_szLiveUrl);
            intent.putExtra("backpic",entity.m_szPic);
            intent.putExtra("id",entity.m_szId);

            startActivity(intent);
            finish();

        }
    }

    /**
     * Turns the HttpCallBack outcomes into success or failure for callBack. An array reply counts
     * as success. A map reply is a failure whose message is Cmd.HttpResultEmpty, the "error" field
     * when "ret" is "Error", or otherwise the "ret" value itself.
     */
    public void FetchList(Call call, final ResultArrayCallBackNew callBack) {

        call.enqueue(new HttpCallBack(this) {
            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                callBack.onSuccess(arrayList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else if(map.get("ret").equals("Error")){
                    callBack.onFailure( map.get("error"));
                }else{
                    callBack.onFailure(map.get("ret"));
                }
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
        addRequrst(call);
    }

    private void addRequrst(Call call) {
        if (m_listRequest == null)
            m_listRequest = new ArrayList<>();
        m_listRequest.add(call);
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable stops the countdown from posting to a destroyed activity, and
        // cancelling the calls keeps callbacks from touching released views.
        if(m_handler!= null){
            m_handler.removeCallbacks(runnable);
        }
        if (m_listRequest != null && m_listRequest.size() > 0)
            for (Call call : m_listRequest)
                call.cancel();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles a "liveover" event whose data matches this record's id, but only while LivingState
     * is StateLiving. It switches to the ended display and marks the state complete.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        String data = event.getData();
        if (event.getMsg().equals("liveover") && entity != null &&
                data.equals(String.valueOf(entity.m_szId))&&LivingState==StateLiving){
            m_imaPlay.setVisibility(View.INVISIBLE);
            m_textLiveComlete.setVisibility(View.VISIBLE);
            m_imaNoLiveBack.setVisibility(View.VISIBLE);
            m_imaPlayBack.setVisibility(View.VISIBLE);
            m_relaNoLive.setVisibility(View.INVISIBLE);
            LivingState=StateLiveComplete;
        }
    }

    View.OnClickListener mOnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the exit button is wired to this listener, and it closes the screen.
            switch (v.getId()){

                case R.id.player_exit:
                    finish();
                    break;
            }
        }
    };

    /**
     * Serves pages straight from m_listFragment, so the page count follows that list.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

    }

}
