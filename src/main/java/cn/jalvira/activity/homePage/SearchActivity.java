/*
 * Runs one search screen whose set of categories and panels depends on the integer "type" extra.
 * initVariables reads that type and builds two adapters over the same m_list; initViews relies on
 * those adapters and wires the views. Typing writes the query into every SearchModel, and tapping
 * a result opens the search screen that matches the row's label. loadData asks the server for
 * hot-search terms and adds each as a tappable text view. Three types keep a search history: a
 * JSON string list stored through SetMgr under m_historyKey, read by initHistory and rewritten by
 * updateListHistory and the footer's clear action.
 */
package cn.jalvira.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.contacts.add.AddFriendActivity;
import cn.jalvira.activity.contacts.add.AddGroupActivity;
import cn.jalvira.activity.contacts.group.SearchGroupActivity;
import cn.jalvira.activity.contacts.user.SearchFriendActivity;
import cn.jalvira.activity.homePage.daylisten.SeachDayListenActivity;
import cn.jalvira.activity.homePage.entrepreneurship.FinacingSearchActivity;
import cn.jalvira.activity.homePage.entrepreneurship.InvestOrgSearchActivity;
import cn.jalvira.activity.homePage.entrepreneurship.MoocSearchActivity;
import cn.jalvira.activity.homePage.entrepreneurship.SpaceSearchActivity;
import cn.jalvira.activity.homePage.meeting.MeetingSearchActivity;
import cn.jalvira.activity.homePage.org.OrgManagerListActivity;
import cn.jalvira.activity.homePage.org.OrgNoticeListActivity;
import cn.jalvira.activity.homePage.policy.PolicySearchActivity;
import cn.jalvira.activity.homePage.policy.SearchInterpretationActivity;
import cn.jalvira.activity.homePage.server.ServerSearchActivity;
import cn.jalvira.activity.homePage.server.ServerSearchListActivity;
import cn.jalvira.activity.homePage.technology.ExpertSearchActivity;
import cn.jalvira.activity.homePage.technology.SearchRequrieActivity;
import cn.jalvira.activity.homePage.technology.SearchSupplyActivity;
import cn.jalvira.adapter.SearchListAdapter;
import cn.jalvira.adapter.Search_HistoryAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.HotSearchEntity;
import cn.jalvira.model.SearchModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.view.FlowLayout;
import cn.jalvira.view.MyGridView;
import cn.jalvira.viewModel.PolicyViewModel;
import cn.jalvira.viewModel.SearchViewModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*应用 搜索*/
public class SearchActivity extends BaseActivity {

    /**
     * Grid of category shortcuts, drawn by MyApapter from m_list.
     */
    private MyGridView m_gridViewSearch;
    /**
     * Shared by the grid adapter, the result-list adapter and the result click handler, so row i
     * of the result list is m_list.get(i); afterTextChanged overwrites each element's m_szContent
     * with the current query.
     */
    private List<SearchModel> m_list = new ArrayList<>();
    private MyApapter m_adapter;
    private ListView m_listSearch;
    private SearchListAdapter m_adpterSearch;
    private EditTextWithDel m_editSearch;
    private TextView m_textCancel;
    /**
     * Screen type from the "type" extra, compared against the SearchViewModel constants to choose
     * panels, routing, history and the hot-search code.
     */
    private int m_nType;
    /**
     * Assigned only by the timer task in initViews, 500 ms after startup; the hot-term click
     * handler dereferences it.
     */
    private InputMethodManager m_inputMethodManager;
    private FlowLayout m_layoutHot;
    private ListView m_listSearchHistory;
    /**
     * History entries with the newest first. initHistory replaces this list with the parsed one
     * before building m_adapterHistory over it, so later in-place edits reach the adapter once it
     * is notified.
     */
    private List<String> m_listHistory = new ArrayList<>();
    /**
     * Built in initHistory with listener as its callback, so it stays null for types that keep no
     * history.
     */
    private Search_HistoryAdapter m_adapterHistory;
    /**
     * Preference key of the stored history. SearchOrgManager and SearchOrgNotice replace it in
     * initViews before initHistory reads it.
     */
    private String m_historyKey = "contactSearchHistory";
    /**
     * Callback handed to the history adapter; nType 0 means delete the entry whose text is var.
     * Passing false to updateListHistory removes the entry without re-adding it.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int nType, Object var, int nPos) {
            String value = var.toString();
            if (nType == 0) { //删除
                updateListHistory(value, false);
            }
        }
    };

    @Override
    protected void initVariables() {
        // Defaults to 0 when the caller set no "type" extra.
        m_nType = getIntent().getIntExtra("type", 0);

        // m_list is passed here with the type; nothing else in this class adds to or removes from
        // it.
        SearchViewModel.GetSearchModel(m_nType, m_list);
        // Both adapters hold the same m_list, so one notifyDataSetChanged per adapter after
        // editing the models refreshes each view.
        m_adpterSearch = new SearchListAdapter(this, m_list, R.layout.list_item_search);
        m_adapter = new MyApapter(this, m_list);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);
        m_textCancel = (TextView) findViewById(R.id.text_search_cancel);
        m_gridViewSearch = (MyGridView) findViewById(R.id.gridview_search);
        m_listSearch = (ListView) findViewById(R.id.list_search);
        m_listSearch.setAdapter(m_adpterSearch);
        m_layoutHot = (FlowLayout) findViewById(R.id.gridview_hot);
        m_listSearchHistory = (ListView) findViewById(R.id.list_search_history);

        // Focus goes to the search box first, so the keyboard toggled by the timer below acts on
        // it.
        m_editSearch.requestFocus();
        m_editSearch.findFocus();//获取光标
        // The task runs once on the Timer's own thread after 500 ms. toggleSoftInput flips the
        // keyboard's current state rather than forcing it open.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                m_inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m_inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
        // Only SearchContacts, SearchOrgManager and SearchOrgNotice keep a search history, each
        // under its own preference key.
        // initHistory must run after m_listSearchHistory is looked up above.
        if (m_nType == SearchViewModel.SearchContacts) {
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
            m_historyKey = "contactSearchHistory";
            initHistory();
        }
        // SearchCYT and AddContacts hide the hot-search panel but keep the reminder panel.
        if (m_nType == SearchViewModel.SearchCYT)
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);

        if (m_nType == SearchViewModel.AddContacts)
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);

        // SearchMeeting, SearchDaylisten and SearchServerOrg hide the reminder panel; for them the
        // editor action below opens the result screen directly.
        if (m_nType == SearchViewModel.SearchMeeting)
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
        if (m_nType == SearchViewModel.SearchDaylisten)
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
        if (m_nType == SearchViewModel.SearchServerOrg)
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
        if (m_nType == SearchViewModel.SearchOrgManager) {
            m_historyKey = "orgManagerSearchHistory";
            initHistory();
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);

        }
        if (m_nType == SearchViewModel.SearchOrgNotice) {
            m_historyKey = "orgNoticeSearchHistory";
            initHistory();
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
            findViewById(R.id.layout_hot_main).setVisibility(View.GONE);

        }

        // finish() here uses the overridden version, so cancelling plays the same exit animation.
        m_textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // The switch matches the row's label; a label with no case does nothing. A null label
        // would make the String switch throw NullPointerException.
        m_listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SearchModel mlistTemp = m_list.get(i);
                Intent intent = new Intent();
                switch (mlistTemp.m_szRemindContent) {
                    case "会议": {
                        intent = new Intent(SearchActivity.this, MeetingSearchActivity.class);
                        // "key" carries the query the text watcher copied into the model, which
                        // may be empty if the user has typed nothing.
                        intent.putExtra("key", mlistTemp.m_szContent);
                        jumpActivity(intent);
                    }
                    break;


                    // For AddContacts, group and friend taps open the add screens and record no
                    // history.
                    case "群组": {
                        if (m_nType == SearchViewModel.AddContacts) {
                            intent = new Intent(SearchActivity.this, AddGroupActivity.class);
                            intent.putExtra("key", mlistTemp.m_szContent);
                            jumpActivity(intent);
                        } else {
                            intent = new Intent(SearchActivity.this, SearchGroupActivity.class);
                            intent.putExtra("key", mlistTemp.m_szContent);
                            jumpActivity(intent);
                            // Only non-empty queries are recorded, so opening a group search from
                            // an empty box leaves the history alone.
                            if (!StringUtils.isEmpty(mlistTemp.m_szContent)) {
                                updateListHistory(mlistTemp.m_szContent, true);
                            }
                        }
                    }
                    break;
                    case "好友": {
                        if (m_nType == SearchViewModel.AddContacts) {
                            intent = new Intent(SearchActivity.this, AddFriendActivity.class);
                            intent.putExtra("key", mlistTemp.m_szContent);
                            jumpActivity(intent);
                        } else {
                            intent = new Intent(SearchActivity.this, SearchFriendActivity.class);
                            intent.putExtra("key", mlistTemp.m_szContent);
                            jumpActivity(intent);
                            if (!StringUtils.isEmpty(mlistTemp.m_szContent)) {
                                updateListHistory(mlistTemp.m_szContent, true);
                            }
                        }
                    }
                    break;
                    // "专家" and "企业" both open ExpertSearchActivity; only the boolean "company"
                    // extra tells the two apart.
                    case "专家":

                        intent = new Intent(SearchActivity.this, ExpertSearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        jumpActivity(intent);

                        break;
                    case "企业":

                        intent = new Intent(SearchActivity.this, ExpertSearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        intent.putExtra("company", true);
                        jumpActivity(intent);

                        break;
                    case "技术需求":

                        intent = new Intent(SearchActivity.this, SearchRequrieActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        jumpActivity(intent);

                        break;
                    case "技术供应":

                        intent = new Intent(SearchActivity.this, SearchSupplyActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        jumpActivity(intent);
                        break;
                    // The three policy labels ("申报快讯", "最新政策", "政策资讯") share PolicySearchActivity
                    // and pass the label itself as the String "type" extra.
                    case "申报快讯":
                        intent = new Intent(SearchActivity.this, PolicySearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        intent.putExtra("type", mlistTemp.m_szRemindContent);
                        jumpActivity(intent);
                        break;
                    case "服务":
                        intent = new Intent(SearchActivity.this, ServerSearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        jumpActivity(intent);
                        break;
                    case "服务机构":
                        intent = new Intent(SearchActivity.this, ServerSearchListActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        jumpActivity(intent);
                        break;
                    case "最新政策":
                        intent = new Intent(SearchActivity.this, PolicySearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        intent.putExtra("type", mlistTemp.m_szRemindContent);
                        jumpActivity(intent);
                        break;
                    case "政策解读":
                        intent = new Intent(SearchActivity.this, SearchInterpretationActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        jumpActivity(intent);
                        break;
                    case "每日一听":
                        intent = new Intent(SearchActivity.this, SeachDayListenActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        jumpActivity(intent);
                        break;
                    case "政策资讯":
                        intent = new Intent(SearchActivity.this, PolicySearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        intent.putExtra("type", mlistTemp.m_szRemindContent);
                        jumpActivity(intent);
                        break;
                    // The four entrepreneurship screens get an int "type" extra from 1 to 4 rather
                    // than the label.
                    case "空间":
                        intent = new Intent(SearchActivity.this, SpaceSearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        intent.putExtra("type", 1);
                        jumpActivity(intent);
                        break;
                    case "融资项目":
                        intent = new Intent(SearchActivity.this, FinacingSearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        intent.putExtra("type", 2);
                        jumpActivity(intent);
                        break;
                    case "投资机构(人)":
                        intent = new Intent(SearchActivity.this, InvestOrgSearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        intent.putExtra("type", 3);
                        jumpActivity(intent);
                        break;
                    case "慕课":
                        intent = new Intent(SearchActivity.this, MoocSearchActivity.class);
                        intent.putExtra("key", mlistTemp.m_szContent);
                        intent.putExtra("type", 4);
                        jumpActivity(intent);
                        break;

                }
            }
        });
        // actionId and event are not checked, so any editor action triggers these branches. Each
        // branch reads the box text directly and returns true to consume the action; types without
        // a branch return false and keep the default handling.
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (m_nType == SearchViewModel.SearchMeeting) {
                    Intent intent = new Intent(SearchActivity.this, MeetingSearchActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    jumpActivity(intent);
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                    return true;
                }
                if (m_nType == SearchViewModel.SearchDaylisten) {
                    Intent intent = new Intent(SearchActivity.this, SeachDayListenActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    jumpActivity(intent);
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                    return true;
                }
                if (m_nType == SearchViewModel.SearchServerOrg) {
                    Intent intent = new Intent(SearchActivity.this, ServerSearchListActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    jumpActivity(intent);
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                    return true;
                }
                if (m_nType == SearchViewModel.SearchOrgManager) {
                    Intent intent = new Intent(SearchActivity.this, OrgManagerListActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    jumpActivity(intent);
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                    // On this path only SearchOrgManager and SearchOrgNotice record history, and
                    // only for non-empty text.
                    if (!StringUtils.isEmpty(StringUtils.getEditText(m_editSearch)))
                        updateListHistory(StringUtils.getEditText(m_editSearch), true);
                    return true;
                }
                if (m_nType == SearchViewModel.SearchOrgNotice) {
                    Intent intent = new Intent(SearchActivity.this, OrgNoticeListActivity.class);
                    intent.putExtra("key", StringUtils.getEditText(m_editSearch));
                    // SearchOrgNotice hands the query back to the caller as a result instead of
                    // opening a screen. finish() does not leave this method, so the lines below
                    // still run and the history is still updated.
                    setResult(RESULT_OK, intent);
                    finish();
                    findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(StringUtils.getEditText(m_editSearch)))
                        updateListHistory(StringUtils.getEditText(m_editSearch), true);
                    return true;
                }
                return false;
            }
        });
        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit, including the setText calls made by hot-term and history taps,
            // so those taps refresh the panels and models too.
            @Override
            public void afterTextChanged(Editable s) {
                // Any text shows the result list. For SearchContacts an empty box brings back the
                // history, or the reminder panel when there is none.
                if (s.toString().length() > 0) {
                    m_listSearch.setVisibility(View.VISIBLE);
                    if (m_nType == SearchViewModel.SearchContacts)
                        m_listSearchHistory.setVisibility(View.GONE);

                } else {
                    m_listSearch.setVisibility(View.GONE);
                    if (m_nType == SearchViewModel.SearchContacts) {
                        if (m_listHistory.size() <= 0) {
                            m_listSearchHistory.setVisibility(View.GONE);
                            findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
                        } else {
                            m_listSearchHistory.setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
                        }

                    }

                }
                // Each model gets the whole current text, so both adapters and the click handler
                // see the same query; e.g. typing "abc" sets m_szContent to "abc" on every
                // category.
                for (SearchModel myMessageModel : m_list) {
                    myMessageModel.m_szContent = s.toString();

                }
                // Null unless initHistory ran, that is for SearchContacts, SearchOrgManager and
                // SearchOrgNotice.
                if(m_adapterHistory!=null)
                m_adapterHistory.notifyDataSetChanged();
                // Result rows are rebuilt from the updated models; the list stays hidden while the
                // box is empty.
                m_adpterSearch.notifyDataSetChanged();
            }
        });
        // Grid and result list draw the same models, the grid as icon-and-label tiles.
        m_gridViewSearch.setAdapter(m_adapter);
        // With 1 to 3 categories the column count equals the count so the tiles fill one row; e.g.
        // 2 models give 2 columns. With 0 or 4 and more the layout's own column setting stays.
        if (m_list.size() > 0 && m_list.size() < 4) {
            m_gridViewSearch.setNumColumns(m_list.size());

        }

        m_gridViewSearch.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除点击item黑色选中框
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every close, including the SearchOrgNotice result path.
        overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }

    @Override
    protected void loadData() {
        // All fetching goes through FetchSearchUser, including for types that map to an empty
        // hot-search code.
        FetchSearchUser();
    }

    /**
     * Maps the screen type to the hot-search code sent to the server: SearchAll→"0", SearchPolicy→"1",
     * SearchServer→"2", SearchTechnology→"3", SearchMeeting→"4", SearchDaylisten→"5". Any other type,
     * including SearchContacts, sends an empty code.
     */
    private void FetchSearchUser() {
        // An unmatched type keeps this empty code, and the request is sent with it.
        String type = "";
        switch (m_nType) {

            case SearchViewModel.SearchAll:
                type = "0";
                break;
            case SearchViewModel.SearchPolicy:
                type = "1";
                break;
            case SearchViewModel.SearchTechnology:
                type = "3";
                break;
            case SearchViewModel.SearchContacts:
                // SearchContacts marks the page loaded at once, and the request below is still sent.
                updateSuccessView();
                break;
            case SearchViewModel.SearchServer:
                type = "2";
                break;
            case SearchViewModel.SearchMeeting:
                type = "4";
                break;
            case SearchViewModel.SearchDaylisten:
                type = "5";

                break;
        }
        // Every successful response adds new views to m_layoutHot without removing earlier ones.
        PolicyViewModel.FetchSearchUser(this, UtilHttpRequest.getINewsResource().SearchUser(type), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                updateSuccessView();
                // The callback list is cast without checking, so every element must be a
                // HotSearchEntity or the loop's get calls throw ClassCastException.
                ArrayList<HotSearchEntity> listTemp = (ArrayList<HotSearchEntity>) list;

                for (int i = 0; i < listTemp.size(); i++) {
                    TextView textView = new TextView(SearchActivity.this);
                    textView.setTextSize(14);
                    textView.setTextColor(Color.RED);
                    textView.setText(listTemp.get(i).m_szSearchtext);
                    // The tag keeps the term so the shared click handler can read it back from the
                    // tapped view.
                    textView.setTag(listTemp.get(i).m_szSearchtext);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // m_inputMethodManager is only set once the 500 ms timer task has run.
                            m_inputMethodManager.hideSoftInputFromWindow(m_editSearch.getWindowToken(), 0);
                            String szContent = view.getTag().toString();
                            // setText fires afterTextChanged, which shows the result list with the
                            // tapped term in every model.
                            m_editSearch.setText(szContent);
                            Editable etext = m_editSearch.getText();
                            // Puts the cursor after the inserted text so further typing appends to
                            // it.
                            Selection.setSelection(etext, etext.length()); //将光标置于文字后
                        }
                    });
                    m_layoutHot.addView(textView);


                }


            }

            @Override
            public void onFailure(String errString) {
                // A failure also takes the page out of its loading state; no hot terms are added.
                updateSuccessView();
                if (errString != null) {
                    if (errString.equals(String.valueOf(Cmd.HttpResultEmpty)))
                        return;

                }
            }
        });
    }

    /**
     * Needs m_listSearchHistory looked up and m_historyKey chosen first. The "[]" default makes a
     * missing key parse to an empty list, which shows the reminder panel instead of the history.
     */
    private void initHistory() {
        String szJson = SetMgr.GetString(m_historyKey, "[]");
        m_listHistory = json2List(szJson);
        if (m_listHistory.size() <= 0) {
            m_listSearchHistory.setVisibility(View.GONE);
            findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
        } else {
            m_listSearchHistory.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
        }
        m_adapterHistory = new Search_HistoryAdapter(this, m_listHistory, R.layout.listitem_search_history, listener);
        // The footer is added before setAdapter, the order ListView needs on older Android
        // versions; calling initHistory twice would add a second footer.
        m_listSearchHistory.addFooterView(createView());
        m_listSearchHistory.setAdapter(m_adapterHistory);
        m_listSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes m_listHistory directly, since the footer is the only extra
                // row and sits after all entries.
                m_editSearch.setText(m_listHistory.get(i));
                Editable etext = m_editSearch.getText();
                Selection.setSelection(etext, etext.length()); //将光标置于文字后
                // Re-recording the tapped entry moves it to the front, e.g. ["b","a"] with "a"
                // tapped becomes ["a","b"].
                updateListHistory(m_listHistory.get(i), true);
                m_listSearchHistory.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(SearchActivity.INPUT_METHOD_SERVICE);
                // Hides the history and forces the keyboard open so the user can edit the restored
                // query.
                imm.showSoftInput(m_editSearch, InputMethodManager.SHOW_FORCED);
            }
        });

    }

    /**
     * 更新缓存信息  bStitch  是否是搜索添加缓存，true 搜索 。false 滑动事件
     */
    protected void updateListHistory(String value, boolean bStitch) {

        // Removes the first entry equal to value so it never appears twice. The break is required:
        // continuing a for-each after remove would throw ConcurrentModificationException.
        for (String albumDTO : m_listHistory) {
            if (albumDTO.equals(value)) {
                m_listHistory.remove(albumDTO);
                break;
            }

        }
        // A search puts the value at index 0 with no cap on the list length; e.g. ["b","c"] plus
        // "a" gives ["a","b","c"].
        if (bStitch) {
            m_listHistory.add(0, value);
            if (m_adapterHistory != null)
                m_adapterHistory.notifyDataSetChanged();
        } else {
            // The delete path reaches here only from the adapter's callback, so m_adapterHistory
            // exists; it then switches between the history and the reminder panel by whether
            // entries remain.
            m_adapterHistory.notifyDataSetChanged();
            if (m_listHistory.size() <= 0) {
                m_listSearchHistory.setVisibility(View.GONE);
                findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
            } else {
                m_listSearchHistory.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
            }
        }

        // The whole list is rewritten under m_historyKey on every call, so storage always matches
        // memory.
        SetMgr.PutString(m_historyKey, list2Json(m_listHistory));

    }

    /**
     * Json转list
     */
    private List<String> json2List(String json) {
        // The anonymous TypeToken subclass keeps the List<String> element type for Gson, which a
        // plain List.class would lose.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return JsonUtil.convertJsonToList(json, type);
    }

    /**
     * list转Json
     */
    private String list2Json(List<String> mData) {

        return JsonUtil.convertListToJson(mData);
    }

    /**
     * 尾监听
     */
    private View createView() {
        // Inflated with a null parent so ListView can lay it out as a footer.
        View convertView = LayoutInflater.from(this).inflate(R.layout.listitem_search_history_footer, null);
        RelativeLayout textView = (RelativeLayout) convertView.findViewById(R.id.m_layout);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing in place keeps the list object the adapter holds, so
                // notifyDataSetChanged shows the empty list; the empty list is also stored.
                m_listHistory.clear();
                SetMgr.PutString(m_historyKey, list2Json(m_listHistory));
                m_adapterHistory.notifyDataSetChanged();
                // Always true right after clear, so a clear always hides the history and shows the
                // reminder panel.
                if (m_listHistory.size() <= 0) {
                    m_listSearchHistory.setVisibility(View.GONE);
                    findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
                }

            }
        });
        return convertView;
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_search;
    }


    /**
     * Grid adapter over the shared m_list, reusing row views through a ViewHolder kept in each
     * view's tag.
     */
    public class MyApapter extends BaseAdapter {

        private List<SearchModel> list;
        private LayoutInflater layoutInflater;

        public MyApapter(Context context, List<SearchModel> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so ids shift whenever m_list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new view is inflated only when the grid offers none to reuse; otherwise the holder
            // saved in its tag skips the findViewById lookups.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_gridview_search, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.img_easy_search);
                holder.name = (TextView) view.findViewById(R.id.text_easy_search);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SearchModel mySearchModel = list.get(position);
            // The tile shows the model's label and its image resource, the same label the result
            // click handler switches on.
            holder.name.setText(mySearchModel.m_szRemindContent);
            holder.imageView.setImageResource(mySearchModel.m_nRemindImage);
            return view;
        }

        /**
         * Caches the two child views of one grid tile.
         */
        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }
}
