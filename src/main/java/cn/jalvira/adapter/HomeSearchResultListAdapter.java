/*
 * Renders every search result (ImsNewsWebDatas) into a ListView row with an HTML title, a
 * formatted update time and an optional icon. The constructor reaches MyApplication by casting the
 * context to BaseActivity, so the adapter must be created with such an activity. For the time,
 * getView strips every non-digit from UpdateTime through getNumbers. It then treats the number as
 * seconds or milliseconds by its digit count before formatting it with CMTool.getDateTime.
 */
package cn.jalvira.adapter;

import android.annotation.SuppressLint;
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
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeSearchResultListAdapter extends BaseAdapter {

    @Override
    public Object getItem(int i) {
        return m_listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    private Context m_context;
    private MyApplication m_application;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<ImsNewsWebDatas> m_listItems;

    public HomeSearchResultListAdapter(Context context, List<ImsNewsWebDatas> listItems,
                                 int itemViewResource) {
        m_context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = itemViewResource;
        // A context that is not a BaseActivity makes this cast throw ClassCastException.
        m_application = (MyApplication) ((BaseActivity) m_context).getApplication();
        m_listItems = listItems;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int nPos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource,
                    null);
        }

        TextView title = ViewHolder.get(convertView, R.id.text_title);//获取id
        TextView text_content = ViewHolder.get(convertView, R.id.text_content);//获取id
        ImageView image_icon = ViewHolder.get(convertView, R.id.image_icon);//获取id
        TextView text_time = ViewHolder.get(convertView, R.id.text_time);//获取id

        ImsNewsWebDatas newsItem = m_listItems.get(nPos);

        //标题
        if (StringUtils.isEmpty(newsItem.Name)) {
            title.setText("");
        } else {
            title.setText(Html.fromHtml(newsItem.Name));
        }
        //时间
        if ("".equals(newsItem.UpdateTime)||newsItem.UpdateTime==null) {
            text_time.setText("");
        } else {
            // The digit count picks the unit. More than 11 digits is treated as milliseconds and
            // divided by 1000; otherwise the value is taken as seconds. For example, the 13-digit
            // value 1500000000000 becomes 1500000000.
            int length = String.valueOf(getNumbers(newsItem.UpdateTime)).length();
            if (length > 11) {
                text_time.setText(CMTool.getDateTime(getNumbers(newsItem.UpdateTime) / 1000));
            } else {
                text_time.setText(CMTool.getDateTime(getNumbers(newsItem.UpdateTime)));
            }
        }
        //图标
        String picUrl = newsItem.ImagePath;
        // With no path the icon is set to GONE, so the row gives up its space. With a path, the
        // value is loaded directly as a URL.
        if (!"".equals(picUrl)&&picUrl!=null) {
            image_icon.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(image_icon, picUrl);
        }else{
            image_icon.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Keeps only the digits of content and parses them as a long, joining digits from anywhere in
     * the string: "/Date(1500000000)/" gives 1500000000, and "12-34" gives 1234. Content with no
     * digits, or more digits than a long holds, makes parseLong throw NumberFormatException.
     */
    public long getNumbers(String content) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        System.out.println(m.replaceAll("").trim());
        return Long.parseLong(m.replaceAll("").trim());

    }

}
