/*
 * Search screen that opens NewsActivity with a keyword submitted through the keyboard's search
 * action. Before leaving, it saves the keyword to a history stored as one string under
 * "searchAll". Entries carry a leading '#', are joined with '&' newest first, and the history
 * holds at most HISTORY_NUM entries. getListSearchData parses that string into mHistoryList, which
 * the RecyclerView adapter shares, so storeData and deleteData update the list and the stored
 * string together and then notify the adapter. A popup picks the search type, and a confirm dialog
 * clears the history.
 */
package cn.jalvira.activity.homePage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.news.NewsActivity;
import cn.jalvira.adapter.SearchAllHistoryAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.popupwindow.HomeSearchHotAdapter;
import cn.jalvira.popupwindow.PopupWindowHomeSearchType;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.view.MyGridView;

import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends BaseActivity
{


    private LinearLayout m_layoutSearchType;
    private TextView m_textSearchType;
    private TextView m_textCancle;
    private EditTextWithDel m_editSearch;

    private PopupWindowHomeSearchType m_popupWindowHomeSearchType;
    /**
     * Code of the chosen search type, set by matching the popup's selection against m_typeName; it
     * stays "" until a type is picked.
     */
    private String m_strType = "";

    private HomeSearchHotAdapter m_adapter;

    private MyGridView mGridViewHistory;

    private List<String> m_listHot;

    /**
     * Parallel to m_typePinYin: the name at index i maps to the code at the same index.
     */
    private String[] m_typeName = {"全部", "找政策"};
    private String[] m_typePinYin = {"zhengce", "zhengce"};
    private String[] m_hotName = {"创新创业", "资讯快递", "融资项目", "创业活动"};

    private Context mContext;
    /**
     * Cap on saved history entries; once the list is full, storeData drops the last entry for each
     * new one.
     */
    public static final int HISTORY_NUM = 10;

    /**
     * Cached copy of the stored "searchAll" string; storeData prepends to it, so it must match the
     * store before each save.
     */
    private String mSearchData;
    /**
     * The history adapter holds this same list, so it is only changed in place and never
     * reassigned.
     */
    private List<String> mHistoryList = new ArrayList<>();
    private SearchAllHistoryAdapter mAdapter;
    private ImageView mIvDelete;
    private TextView mTvNoHot;
    private RecyclerView mRecyclerHistory;

    @Override
    protected void initVariables()
    {
        mContext = this;
        m_listHot = new ArrayList<>();
        m_adapter = new HomeSearchHotAdapter(HomeSearchActivity.this, m_listHot, R.layout.activity_guide_gridview_item);
        mSearchData = SetMgr.GetString("searchAll", "");
        // History loads here so mHistoryList is filled before initViews builds the adapter over
        // it.
        getListSearchData();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        getViewById(R.id.view_title).setVisibility(View.GONE);

        m_layoutSearchType = (LinearLayout) getViewById(R.id.layout_search_type);
        m_textSearchType = (TextView) getViewById(R.id.text_search_type);
        m_textCancle = (TextView) getViewById(R.id.text_search_cancel);
        m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);
        mGridViewHistory = (MyGridView) getViewById(R.id.grid_keyword);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete);
        mTvNoHot = (TextView) findViewById(R.id.tv_no_history);
        mRecyclerHistory = (RecyclerView) findViewById(R.id.recycler_history);

        m_textCancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        initSearchHistory();
        /**
         * 搜索条件选择
         */
        m_layoutSearchType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is rebuilt on every tap and gets the current label so it can mark the
                // selected type.
                m_popupWindowHomeSearchType = new PopupWindowHomeSearchType(HomeSearchActivity.this, v, v.getWidth(), null, m_textSearchType.getText().toString())
                {
                    @Override
                    public void SelectType(String name)
                    {
                        super.SelectType(name);
                        m_textSearchType.setText(name);

                        // A name with no match leaves m_strType unchanged.
                        for (int i = 0; i < m_typeName.length; i++)
                        {
                            if (name.equals(m_typeName[i]))
                            {
                                m_strType = m_typePinYin[i];
                            }
                        }
                    }
                };

                m_popupWindowHomeSearchType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowHomeSearchType.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {


                    }
                });
                m_popupWindowHomeSearchType.showAsDropDown(v, -30, 1);
            }
        });
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // An empty keyword shows a prompt and opens nothing.
                    if(StringUtils.getEditText(m_editSearch).length() == 0)
                    {
                        toast("请填写搜索关键字");
                        return false;

                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Saving before the jump means the list already shows the new keyword when the
                    // user comes back.
                    storeData();
                    StatService.trackCustomKVEvent(HomeSearchActivity.this, "search", null);

                    Intent intent = new Intent(HomeSearchActivity.this, NewsActivity.class);
                    intent.putExtra("key", m_editSearch.getText().toString());
                    intent.putExtra("category", "搜索");
                    jumpActivity(intent);

                }
                return false;
            }
        });
        mIvDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogDelete();
            }
        });
    }

    @Override
    protected void loadData()
    {
        updateSuccessView();
    }

    private void getHotData()
    {
        for (int i = 0; i < m_hotName.length; i++)
        {
            m_listHot.add(m_hotName[i]);
        }
    }

    /**
     * 初始化搜索历史
     */
    private void initSearchHistory()
    {
        // Shows either the empty-history text or the list with its delete icon, based on what
        // getListSearchData loaded.
        if (mHistoryList.size() <= 0)
        {
            mTvNoHot.setVisibility(View.VISIBLE);
            mIvDelete.setVisibility(View.GONE);
            mRecyclerHistory.setVisibility(View.GONE);
        } else
        {
            mTvNoHot.setVisibility(View.GONE);
            mIvDelete.setVisibility(View.VISIBLE);
            mRecyclerHistory.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerHistory.setLayoutManager(linearLayoutManager);
        mAdapter = new SearchAllHistoryAdapter(mHistoryList, mContext);
        mRecyclerHistory.setAdapter(mAdapter);
        mAdapter.setClick(new SearchAllHistoryAdapter.Click()
        {
            @Override
            public void click(int position)
            {
                Intent intent = new Intent(HomeSearchActivity.this, NewsActivity.class);
                // Strips the stored '#' prefix before sending the keyword; replace removes every
                // '#', not only the first one.
                intent.putExtra("key", mHistoryList.get(position).toString().replace("#", ""));
                intent.putExtra("category", "搜索");
                jumpActivity(intent);
            }
        });
    }

    /**
     * 获取搜索数据
     */
    private void getListSearchData()
    {
        // Clearing first keeps repeated calls from duplicating entries. Examples: "" gives an
        // empty list, "#a&#b" gives ["#a", "#b"], a string without '&' becomes one entry, and the
        // empty token in "#a&&#b" is skipped.
        if (mHistoryList != null)
        {
            mHistoryList.clear();
        }
        if (!StringUtils.isEmpty(mSearchData))
        {
            if (mSearchData.contains("&"))
            {
                String[] split = mSearchData.split("&");
                for (int i = 0; i < split.length; i++)
                {
                    if (!StringUtils.isEmpty(split[i]))
                    {
                        mHistoryList.add(split[i]);
                    }
                }
            } else
            {
                mHistoryList.add(mSearchData);
            }
        }
    }

    /**
     * 存储搜索数据
     */
    private void storeData()
    {
        // Nothing stored: the list and the store both become just "#kw". Stored and "#kw" already
        // present: nothing is saved. Stored and new with room left: "#kw&" is prepended to the
        // stored string, so "#a&#b" plus "c" becomes "#c&#a&#b".
        if (!StringUtils.isEmpty(mSearchData))
        {
            if (!mHistoryList.contains("#" + StringUtils.getEditText(m_editSearch)))
            {
                // Full list (10 or more entries): the last entry is removed before the new one
                // goes first, so the count stays at 10, and the store is rebuilt by joining the
                // list with '&'.
                if (mHistoryList.size() > HISTORY_NUM - 1)
                {
                    mHistoryList.remove(mHistoryList.size() - 1);
                    mHistoryList.add(0, "#" + StringUtils.getEditText(m_editSearch));
                    String data = "";
                    for (int i = 0; i < mHistoryList.size(); i++)
                    {
                        if (i < mHistoryList.size() - 1)
                        {
                            data += mHistoryList.get(i) + "&";
                        } else
                        {
                            data += mHistoryList.get(i);
                        }
                    }
                    SetMgr.PutString("searchAll", data);
                } else
                {
                    mHistoryList.add(0, "#" + StringUtils.getEditText(m_editSearch));
                    SetMgr.PutString("searchAll", "#" + StringUtils.getEditText(m_editSearch) + "&" + mSearchData);
                }

            }
        } else
        {
            mHistoryList.add(0, "#" + StringUtils.getEditText(m_editSearch));
            SetMgr.PutString("searchAll", "#" + StringUtils.getEditText(m_editSearch));
        }
        // keep the cached history string in step with what was just stored
        mSearchData = SetMgr.GetString("searchAll", "");
        // The refresh and visibility changes also run when the keyword was a duplicate and nothing
        // was saved.
        mAdapter.notifyDataSetChanged();
        mTvNoHot.setVisibility(View.GONE);
        mIvDelete.setVisibility(View.VISIBLE);
        mRecyclerHistory.setVisibility(View.VISIBLE);
    }

    /**
     * 删除搜索记录
     */
    private void deleteData()
    {
        // Empties the store, the cached string and the shared list together, so the next storeData
        // takes its nothing-stored branch.
        SetMgr.PutString("searchAll", "");
        mSearchData = "";
        mHistoryList.clear();
        mAdapter.notifyDataSetChanged();
        mTvNoHot.setVisibility(View.VISIBLE);
        mIvDelete.setVisibility(View.GONE);
        mRecyclerHistory.setVisibility(View.GONE);
    }

    /**
     * 删除记录弹框
     */
    private void dialogDelete()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("提示：");
        builder.setMessage("是否要清空搜索历史?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteData();
            }
        });
        // The cancel button has no listener, so it only closes the dialog; clearing happens only
        // on confirm.
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_home_search;
    }
}
