/*
 * Shows server-fetched user cards as a swipeable deck. loadData first calls FetchCard to check
 * whether the local user has a card: if so, FetchContacts loads pages of cards into m_data, and
 * otherwise the personal info screen opens. A right swipe sends a card-exchange friend request
 * unless the two users are already friends. A left swipe does nothing. Swiped cards are parked in
 * m_oldData and put back at the end of the deck, so it loops. Paging depends on m_nStartRow,
 * m_isHas and m_isCanLoad, and an EventBus "ok" message fetches the next page while "finish"
 * closes the screen.
 */
package cn.jalvira.activity.homePage.meeting.swipecards;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.activity.mine.PersonalInfoaActivity;
import cn.jalvira.adapter.CardAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ImsUserInfoCard;
import cn.jalvira.view.flingswipe.SwipeFlingAdapterView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyContactsActivity extends BaseActivity {
    private SwipeFlingAdapterView flingContainer;
    private MyApplication m_application;
    private RelativeLayout m_layoutButton;
    private LinearLayout m_layoutEmpty;
    /**
     * 页面加载开始行
     */
    private int m_nStartRow = 0;
    /**
     * 页面加载行数
     */
    private int m_nRowCount = 10;
    private CardAdapter adapter;
    /**
     * m_data is the live deck that the adapter holds, so every change to it must be followed by
     * adapter.notifyDataSetChanged(). m_oldData keeps the cards already swiped off the top.
     */
    private List<ImsUserInfo> m_data;
    private List<ImsUserInfo> m_oldData;
    /**
     * 判断是否还查询数据
     */
    private boolean m_isHas = true;
    /**
     * Starts false and becomes true only after a successful page. onAdapterAboutToEmpty therefore
     * cannot fetch before the first page arrives or while a request is pending, and after a failed
     * page automatic loading stops.
     */
    private boolean m_isCanLoad = false;
    private ImageView right;
    private ImageView left;
    /**
     * When empty, FetchContacts uses the all-contacts endpoint. Otherwise it asks for the list
     * tied to this id.
     */
    private String m_baseId;
    /** 会议Id参数 */
    private long m_ulMeetingID = 0;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_contacts;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        m_data = new ArrayList<ImsUserInfo>();
        m_oldData = new ArrayList<ImsUserInfo>();
        m_ulMeetingID = this.getIntent().getLongExtra("meetingid", 0);
        m_baseId = getIntent().getStringExtra("meetingbaseid");
        // The adapter is given m_data itself, not a copy, so the deck and the adapter always see
        // the same list.
        adapter = new CardAdapter(this, m_data);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    setTitle("我的人脉");
        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right();
            }
        });
        m_layoutEmpty = getViewById(R.id.empty);
        m_layoutButton = getViewById(R.id.layout_button);
        m_layoutEmpty.setVisibility(View.GONE);
        m_layoutButton.setVisibility(View.VISIBLE);
        flingContainer = (SwipeFlingAdapterView) findViewById(R.id.frame);
        flingContainer.setAdapter(adapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {

            @Override
            public void removeFirstObjectInAdapter() {

                // Example with deck [A,B,C,D]: swiping A gives data [B,C,D] and old [A]. Swiping B
                // gives data [C,D], which is fewer than 3, so old is appended to make [C,D,A,B]
                // and old is cleared.
                if (m_data.size() > 0) {
                    m_oldData.add(m_data.get(0));
                    m_data.remove(0);
                    if (m_data.size() < 3) {
                        m_data.addAll(m_oldData);
                        m_oldData.clear();
                    }
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {

            }

            @Override
            public void onRightCardExit(Object dataObject) {
                final ImsUserInfo user = (ImsUserInfo) dataObject;
                // Friends get only a notice. For anyone else a greeting is built from the local
                // nickname and sent through AddFriend. Success shows nothing, but a "ret" other
                // than "ok", or a missing "ret" (which throws inside the try), shows the retry
                // toast.
                if (m_application.m_IMCImpl.IsMyFriend(user.m_ulUserID)) {
                    toast("您与对方已交换成功名片");
                } else {
                    String greeting = String.format(
                            "我是%s，想和您交换名片。",
                            m_application.GetLocalUserInfo().m_szNickName);

                    m_application.m_IMCImpl.AddFriend(user.m_ulUserID, greeting, 0, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            try {
                                String ret = map.get("ret");
                                if (!ret.equals("ok")) {
                                    toast("系统异常，请重试！");
                                }
                            } catch (Exception ex) {
                                toast("系统异常，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            toast("系统异常，请重试！");
                        }
                    });
                }

            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Resets the gate right after starting the request, so repeated near-empty
                // callbacks cannot start duplicate fetches. The gate opens again in the success
                // callback.
                if (m_isCanLoad && m_isHas) {
                    FetchContacts();
                    m_isCanLoad = false;
                }
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                try {
                    View view = flingContainer.getSelectedView();
                    // The indicator alphas are mirror images. A progress of -0.4 sets the right
                    // indicator to 0.4 and the left to 0, and +0.4 does the reverse. Any
                    // exception, such as no selected view, is only logged.
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(
                            scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(
                            scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                Intent intent = new Intent(MyContactsActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                // itemPosition is used directly as an index into m_data, the same list the adapter
                // shows.
                bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_data.get(itemPosition));
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyContactsActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                // This button opens the current top card, m_data[0], and does nothing on an empty deck.
                if (m_data.size() == 0) {
                    return;
                }
                bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_data.get(0));
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // Contacts load only after the card check succeeds, so the deck stays empty for users with
        // no card.
        FetchCard();
    }

    /**
     * Requests m_nRowCount rows starting at m_nStartRow, appends the results to the deck and
     * advances the paging state.
     */
    private void FetchContacts() {
        Call<List<ImsUserInfoCard>> getData;
        if (TextUtils.isEmpty(m_baseId)) {
            getData = UtilHttpRequest.getIMeetingResources().GetMyAllContactsList(
                    m_nStartRow, m_nRowCount, MyApplication.m_szSessionId);
        } else {
            getData = UtilHttpRequest.getIMeetingResources().GetMyContactsList(
                    m_baseId, m_nStartRow, m_nRowCount, MyApplication.m_szSessionId);
        }
        UtilModel.FetchList(this, getData, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList ret) {
                // Opens the load gate again only on success. A failed request leaves it closed.
                m_isCanLoad = true;
                ArrayList<ImsUserInfo> userInfos = new ArrayList<>();
                for (ImsUserInfoCard userInfoCard : (ArrayList<ImsUserInfoCard>) ret) {
                    // Copies company, position, address and industry from each card onto its
                    // nested ImsUserInfo. The deck holds only ImsUserInfo objects, so these fields
                    // would otherwise be missing from them.
                    userInfoCard.imsUserInfo.m_szCompany = userInfoCard.company;
                    userInfoCard.imsUserInfo.m_szPosition = userInfoCard.position;
                    userInfoCard.imsUserInfo.m_szCompanyAdd = userInfoCard.companyAddress;
                    userInfoCard.imsUserInfo.m_szIndustry = userInfoCard.industry;
                    userInfos.add(userInfoCard.imsUserInfo);
                }
                m_data.addAll(userInfos);
                // Paging example: the first page returns 10, so the start row moves to 10. The
                // next page returns 7, so the start row becomes 17 and m_isHas turns false, which
                // ends further automatic loads.
                m_nStartRow += ret.size();
                if (ret.size() < m_nRowCount) {
                    m_isHas = false;
                }
                // The empty placeholder replaces the buttons only when a successful load leaves
                // the deck with no cards at all.
                if (m_data.size() == 0) {
                    m_layoutEmpty.setVisibility(View.VISIBLE);
                    m_layoutButton.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                updateSuccessView();

            }

            @Override
            public void onFailure(String message) {
                // When earlier cards are present, a failure keeps them on screen and shows no
                // error view.
                if (m_data.size() == 0) {
                    updateErrorView();
                }
            }
        });

    }

    private void toInfo() {
        jumpActivity(new Intent(this, PersonalInfoaActivity.class));
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        // "ok" appends the next page from the current m_nStartRow. It does not restart from zero.
        if ("ok".equals(model.getMsg())) {
            FetchContacts();
        }
        if ("finish".equals(model.getMsg())) {
            finish();
        }

    }

    /**
     * Asks the server whether the local user has a card. "CardHave" loads contacts and any other
     * value opens the personal info screen. A missing "ret" throws, and the catch shows a server
     * error toast. A request failure shows the error view.
     */
    private void FetchCard() {
        UtilModel.FetchMap(this,
                UtilHttpRequest.getIMeetingResources().FetchCard(m_application.GetLocalUserID()),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        try {
                            String ret = map.get("ret");
                            if (ret.equals("CardHave")) {
                                FetchContacts();
                            } else {
                                toInfo();
                            }
                        } catch (Exception ex) {
                            toast("服务器异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        updateErrorView();
                    }
                });
    }

    /**
     * Ignores taps on an empty deck before reaching the top card's listener.
     */
    public void right() {
        if (m_data.size() > 0)
            flingContainer.getTopCardListener().selectRight();
    }

    public void left() {
        if (m_data.size() > 0)
            flingContainer.getTopCardListener().selectLeft();
    }
}
