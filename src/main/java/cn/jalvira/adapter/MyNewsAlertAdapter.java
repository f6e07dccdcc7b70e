/*
 * Lists ImsNews items using a row layout given by the caller. On every getView call a fresh row is
 * inflated and the recycled view is ignored. Each row shows the title with two bracketed policy
 * prefixes removed, the formatted release date, and up to three tags taken from a comma-separated
 * field. The adapter registers on the default EventBus in its constructor, and its HidePopEntity
 * handler hides m_content when that view is attached. getView posts such an event after every row,
 * and the owner must call unregistEventBus when done.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.EmptyUtils;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyNewsAlertAdapter extends BaseAdapter {
    /**
     * The news category in use. getView compares it with "全部".
     */
    private String category;
    private boolean m_flag = false;
    private Context m_Context;
    private List<ImsNews> m_listItems;
    private int m_itemViewResource;
    private MyApplication m_application;
    private View m_content;
    private LayoutInflater m_listContainer;

    public MyNewsAlertAdapter(BaseActivity context, List<ImsNews> data, int resource, boolean flag, String category) {
        m_Context = context;
        m_flag = flag;
        this.category = category;
        m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.m_listItems = data;
        m_application = (MyApplication) context.getApplication();
        this.m_itemViewResource = resource;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reacts to every HidePopEntity only when m_content exists and has a parent. An id of "-1"
     * selects the fast hide, and any other id selects the normal one.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        if (null != m_content && null != m_content.getParent()) {
            if ("-1".equals(event.getId())){
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * Takes the adapter off the default bus. The owner calls it when the list is torn down.
     */
    public void unregistEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Because a new row is inflated for each call, nothing carries over from earlier rows.
        // Views left untouched keep the layout's own defaults.
        View view1 = LayoutInflater.from(m_Context).inflate(m_itemViewResource,null);
        ImsNews newsdata = m_listItems.get(i);

        ImageView imgLine = ViewHolder.get(view1,R.id.imgage_line);
        TextView textName = ViewHolder.get(view1,R.id.text_name);
        TextView textReleaseTime = ViewHolder.get(view1,R.id.text_release_time);
        TextView tag1 = ViewHolder.get(view1,R.id.tag1);
        TextView tag2 = ViewHolder.get(view1,R.id.tag2);
        TextView tag3 = ViewHolder.get(view1,R.id.tag3);


        if (newsdata.isRead == 1) {
            if (newsdata.m_policySort > 0 || newsdata.m_szSort > 0) {
                if (newsdata.isShowTop == 1) {
                }
            }
        } else{
            if (EmptyUtils.isNotEmpty(category) && category.equals("全部") && newsdata.m_policySort <= 0){
                if (newsdata.m_szSort < 0){
                }else if (newsdata.m_szSort == 0){

                }else{

                }
            }
        }
        // A null title stays null and is shown as "暂无". replaceAll takes a regular expression, but
        // the 【】 brackets are not metacharacters, so the prefixes are matched literally; for
        // example, "【政策解读】Tax relief" becomes "Tax relief".
        String name = newsdata.m_szTitle;
        if (name != null && (name.contains("【政策解读】") || name.contains("【政策解说】"))){
            name = name.replaceAll("【政策解读】","").replaceAll("【政策解说】","");
        }
        // Html.fromHtml interprets any markup in the title instead of showing it as text.
        textName.setText(Html.fromHtml(name == null ? "暂无" : name));
        textReleaseTime.setText(String.format("%s", CMTool.getNewsFormatedTimes(newsdata.m_ulDate)));

        // The tags are split on commas, and only the first three are shown. For example, "a,b"
        // shows tag1 "a" and tag2 "b" and leaves tag3 at the layout default. "a,b,c,d" drops "d".
        // A value of "," splits into zero elements, because trailing empty strings are removed,
        // and all three tags are hidden.
        if (!StringUtils.isEmpty(newsdata.m_szPolicyTags)){
            String[] tags = newsdata.m_szPolicyTags.split(",");
            int len = tags.length;
            if(len > 0){
                tag1.setVisibility(View.VISIBLE);
                if (len >= 1){
                    tag1.setText(tags[0]);
                    if (len >= 2){
                        tag2.setVisibility(View.VISIBLE);
                        tag2.setText(tags[1]);
                        if (len >= 3){
                            tag3.setVisibility(View.VISIBLE);
                            tag3.setText(tags[2]);
                        }
                    }
                }
            }else{
                tag1.setVisibility(View.GONE);
                tag2.setVisibility(View.GONE);
                tag3.setVisibility(View.GONE);
            }
        }else {
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
            tag3.setVisibility(View.GONE);
        }
        // A HidePopEntity is posted after each row is built, which triggers the hide handler every
        // time a row is drawn.
        EventBus.getDefault().post(new HidePopEntity());
        return view1;
    }

}
