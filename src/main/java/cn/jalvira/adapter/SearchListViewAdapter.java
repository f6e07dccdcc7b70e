/*
 * Builds the result list of a contact search for a PinnedSectionListView. Rows with m_type 1 are
 * section headers and are reported as pinned. Every other row is chosen by m_flag: 0 is a "more"
 * row, 1 and 3 are users, 2 is a group, 4 is a message-search conversation, 5 is a department
 * group and 10 is an empty placeholder. The search key is read from the static
 * SearchContactWordActivity.m_Key and marked in titles and snippets by wrapping matches with
 * CMTool.SetRedText and rendering them through Html.fromHtml. For conversation results,
 * MyApplication resolves the user or group behind the target id.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.search.SearchContactWordActivity;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.SearchContactModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.PinnedSectionListView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;

public class SearchListViewAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;

    /**
     * Never null once the constructor has run, because setList swaps null for an empty list.
     */
    private ArrayList<SearchContactModel> list;

    public ArrayList<SearchContactModel> getList() {
        return list;
    }

    /**
     * Replaces a null argument with an empty list, so getCount and getItem never dereference null.
     */
    public void setList(ArrayList<SearchContactModel> items) {
        if (items != null) {
            this.list = items;
        } else {
            this.list = new ArrayList<SearchContactModel>();
        }
    }

    /**
     * Calls setList before anything reads the list. The application context is cast to
     * MyApplication, so the app must use that Application class or the constructor throws
     * ClassCastException.
     */
    public SearchListViewAdapter(Context context, ArrayList<SearchContactModel> items) {
        setList(items);
        this.context = context;
        this.m_application = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchContactModel getItem(int position) {
        // Performs no bounds check, so an index outside 0..getCount()-1 throws from ArrayList.get.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every branch except the fallback inflates a new view and ignores convertView.
        SearchContactModel searchContactModel = getItem(position);
        View notiView = null;
        // m_type 1 marks a section header, the same value that getItemViewType reports and
        // isItemViewTypePinned pins.
        if (searchContactModel.m_type == 1) {
            notiView = LayoutInflater.from(context).inflate(R.layout.item_search_section_listview, null);
            TextView title = ViewHolder.get(notiView, R.id.title);
            LinearLayout background = ViewHolder.get(notiView, R.id.background);
            title.setText(searchContactModel.m_text);
            background.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            if (searchContactModel.m_flag == 0) {
                notiView = LayoutInflater.from(context).inflate(R.layout.item_search_more_listview, null);
                TextView title = ViewHolder.get(notiView, R.id.title);
                LinearLayout background = ViewHolder.get(notiView, R.id.background);
                background.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                title.setText(searchContactModel.m_text);
            } else if (searchContactModel.m_flag == 1) {
                notiView = LayoutInflater.from(context).inflate(R.layout.item_search_friend_listview, null);
                TextView title = ViewHolder.get(notiView, R.id.title);
                TextView theme = ViewHolder.get(notiView, R.id.theme);
                ImageView HeadPortrait = ViewHolder.get(notiView, R.id.imageView1);
                //标题
                String m_szRealName = searchContactModel.m_imsUserInfo.m_szRealName;
                String m_szUserName = searchContactModel.m_imsUserInfo.m_szUserName;
                // m_Key must be non-empty, because charAt(0) throws on an empty string.
                String m_Key = SearchContactWordActivity.m_Key;
                char i0 = m_Key.charAt(0);
                // When the key starts with a Latin letter, matches of both its all-upper and
                // all-lower forms are wrapped. For key "ab", "AB" and "ab" are marked but "Ab" is
                // not. The title becomes the real name followed by the user name in parentheses.
                if ((i0 >= 'A' && i0 <= 'Z') || (i0 >= 'a' && i0 <= 'z')) {
                    title.setText(Html.fromHtml(m_szRealName.replace(m_Key.toUpperCase(), CMTool.SetRedText(m_Key.toUpperCase()))
                            .replace(m_Key.toLowerCase(), CMTool.SetRedText(m_Key.toLowerCase()))
                            + "(" + m_szUserName.replace(m_Key.toUpperCase(), CMTool.SetRedText(m_Key.toUpperCase()))
                            .replace(m_Key.toLowerCase(), CMTool.SetRedText(m_Key.toLowerCase())) + ")"));
                }else{
                    // A key that starts with any other character is marked only where it matches
                    // exactly.
                    title.setText(Html.fromHtml(m_szRealName.replace(m_Key, CMTool.SetRedText(m_Key))
                            + "(" + m_szUserName.replace(m_Key, CMTool.SetRedText(m_Key)) + ")"));
                }
                theme.setText(searchContactModel.m_imsUserInfo.m_szTheme);
                ImageLoaderUtil.setHeader(HeadPortrait, searchContactModel.m_imsUserInfo);
            } else if (searchContactModel.m_flag == 2) {
                notiView = LayoutInflater.from(context).inflate(R.layout.item_search_group_listview, null);
                TextView title = ViewHolder.get(notiView, R.id.title);
                TextView theme = ViewHolder.get(notiView, R.id.theme);
                ImageView HeadPortrait = ViewHolder.get(notiView, R.id.imageView1);
                //标题
                String m_Key = SearchContactWordActivity.m_Key;
                // The group name is marked by the same letter rule as user titles, but no second
                // name is added in parentheses.
                String szName = searchContactModel.m_imsGroupInfo.m_szGroupName;
                char i0 = m_Key.charAt(0);
                if ((i0 >= 'A' && i0 <= 'Z') || (i0 >= 'a' && i0 <= 'z')) {
                    title.setText(Html.fromHtml(szName.replace(m_Key.toUpperCase(), CMTool.SetRedText(m_Key.toUpperCase()))
                            .replace(m_Key.toLowerCase(), CMTool.SetRedText(m_Key.toLowerCase()))));
                }else{
                    title.setText(Html.fromHtml(szName.replace(m_Key, CMTool.SetRedText(m_Key))));
                }
                //描述
                theme.setText(searchContactModel.m_imsGroupInfo.m_szTheme);
                // 头像
                if(!StringUtils.isEmpty(searchContactModel.m_imsGroupInfo.m_szGroupImage)) {
                    // The avatar URL is built from the group id, m_szGroupImage and
                    // m_ulGroupHeader. For group 12, image "x" and header 3, it is Cmd.HttpUrl +
                    // "v1/image/groupheadericon/12?time=x&header=3".
                    String szUrl = Cmd.HttpUrl + "v1/image/groupheadericon/" + searchContactModel.m_imsGroupInfo.m_ulGroupID + "?time="
                            + searchContactModel.m_imsGroupInfo.m_szGroupImage + "&header=" + searchContactModel.m_imsGroupInfo.m_ulGroupHeader;
                    ImageLoaderUtil.setGroupHeader(HeadPortrait,searchContactModel.m_imsGroupInfo.m_ulGroupHeader,szUrl);
                }else{
                    // With no group image, only the header value is passed and no URL is built.
                    ImageLoaderUtil.setGroupHeader(HeadPortrait, searchContactModel.m_imsGroupInfo.m_ulGroupHeader);
                }
            } else if (searchContactModel.m_flag == 3) {
                // Flag 3 is rendered exactly like flag 1.
                notiView = LayoutInflater.from(context).inflate(R.layout.item_search_friend_listview, null);
                TextView title = ViewHolder.get(notiView, R.id.title);
                TextView theme = ViewHolder.get(notiView, R.id.theme);
                ImageView HeadPortrait = ViewHolder.get(notiView, R.id.imageView1);
                //标题
                String m_szRealName = searchContactModel.m_imsUserInfo.m_szRealName;
                String m_szUserName = searchContactModel.m_imsUserInfo.m_szUserName;
                String m_Key = SearchContactWordActivity.m_Key;
                char i0 = m_Key.charAt(0);
                if ((i0 >= 'A' && i0 <= 'Z') || (i0 >= 'a' && i0 <= 'z')) {
                    title.setText(Html.fromHtml(m_szRealName.replace(m_Key.toUpperCase(), CMTool.SetRedText(m_Key.toUpperCase()))
                            .replace(m_Key.toLowerCase(), CMTool.SetRedText(m_Key.toLowerCase()))
                            + "(" + m_szUserName.replace(m_Key.toUpperCase(), CMTool.SetRedText(m_Key.toUpperCase()))
                            .replace(m_Key.toLowerCase(), CMTool.SetRedText(m_Key.toLowerCase())) + ")"));
                }else{
                    title.setText(Html.fromHtml(m_szRealName.replace(m_Key, CMTool.SetRedText(m_Key))
                            + "(" + m_szUserName.replace(m_Key, CMTool.SetRedText(m_Key)) + ")"));
                }
                theme.setText(searchContactModel.m_imsUserInfo.m_szTheme);
                ImageLoaderUtil.setHeader(HeadPortrait, searchContactModel.m_imsUserInfo);
            }else if (searchContactModel.m_flag == 4){
                // Flag 4 shows one conversation from a message search. Its title and avatar come
                // from the conversation target, and its second line comes from the match count.
                String Key_word = SearchContactWordActivity.m_Key;
                SearchConversationResult searchConversationResult = searchContactModel.m_result;
                Conversation conversation = searchConversationResult.getConversation();
                int matchCount = searchConversationResult.getMatchCount();
                notiView = LayoutInflater.from(context).inflate(R.layout.item_search_friend_listview, null);
                TextView title = ViewHolder.get(notiView, R.id.title);
                TextView theme = ViewHolder.get(notiView, R.id.theme);
                ImageView HeadPortrait = ViewHolder.get(notiView, R.id.imageView1);
                // 设置标题
                if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    // The target id is parsed as a long, so a non-numeric id throws
                    // NumberFormatException. The title and avatar are set only when MyApplication
                    // returns a user.
                    ImsUserInfo userInfo = this.m_application.GetUserInfo(Long.parseLong(conversation.getTargetId()));
                    if (userInfo != null) {
                        ImageLoaderUtil.setHeader(HeadPortrait,userInfo);
                        title.setText(userInfo.m_szRealName);
                    }
                }
                // For a group target, the avatar and name are filled only when MyApplication
                // returns a group.
                if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    ImsGroupInfo group = this.m_application.GetGroupInfo(Long.parseLong(conversation.getTargetId()));
                    if (group != null) {
                        // When m_szIsShow is "1", the avatar uses only the header value. Otherwise
                        // it follows the same image-URL rule as flag-2 rows.
                        if (group.m_szIsShow.equals("1")) {
                            // 头像
                            ImageLoaderUtil.setGroupHeader(HeadPortrait, group.m_ulGroupHeader);
                        } else {
                            if(!StringUtils.isEmpty(group.m_szGroupImage)) {
                                String szUrl = Cmd.HttpUrl + "v1/image/groupheadericon/" + group.m_ulGroupID + "?time="
                                        + group.m_szGroupImage + "&header=" + group.m_ulGroupHeader;
                                ImageLoaderUtil.setGroupHeader(HeadPortrait,group.m_ulGroupHeader,szUrl);
                            }else{
                                ImageLoaderUtil.setGroupHeader(HeadPortrait, group.m_ulGroupHeader);
                            }
                        }
                        // An empty group name leaves the title blank.
                        if (!TextUtils.isEmpty(group.m_szGroupName)) {
                            title.setText(group.m_szGroupName);
                        }
                    }
                }
                // The conversation's latest message supplies the snippet shown when exactly one
                // message matched.
                MessageContent content = searchContactModel.m_result.getConversation().getLatestMessage();
                String messge = "";
                // With one match, the snippet text depends on the message class. Only exact class
                // matches count, so any other type leaves messge empty. Any exception while
                // reading the message is discarded and keeps whatever text was set so far.
                if (matchCount == 1) {
                    try {
                        if (content.getClass().equals(TextMessage.class)) {
                            messge = ((TextMessage) content).getContent();
                        } else if (content.getClass().equals(FileMessage.class)) {
                            messge = "[文件]" + ((FileMessage) content).getName();
                        } else if (content.getClass().equals(ImageMessage.class)) {
                            messge = "[链接]" + ((ImageMessage) content).getThumUri();
                        }
                    } catch (Exception e) {

                    }
                    // The snippet is marked by the same Latin-letter rule as the titles, using the
                    // same static key.
                    char i0 = Key_word.charAt(0);
                    if ((i0 >= 'A' && i0 <= 'Z') || (i0 >= 'a' && i0 <= 'z')) {
                        theme.setText(Html.fromHtml(messge.replace(Key_word.toUpperCase(), CMTool.SetRedText(Key_word.toUpperCase()))
                                .replace(Key_word.toLowerCase(), CMTool.SetRedText(Key_word.toLowerCase()))));
                    } else {
                        theme.setText(Html.fromHtml(messge.replace(Key_word, CMTool.SetRedText(Key_word))));
                    }
                } else {
                    // With several matches no snippet is shown; a count of 5 gives "5条相关记录".
                    theme.setText(matchCount + "条相关记录");
                }
            }else if (searchContactModel.m_flag == 5) {// 部门群
                // Flag 5 shows a department group with its name and the fixed depart icon.
                notiView = LayoutInflater.from(context).inflate(R.layout.contact_depart_group_list, null);
                TextView name = (TextView) notiView.findViewById(R.id.text_name);
                name.setText(searchContactModel.m_imsDepartmentItem.m_szDepartName);
                ImageView iamge_icon = (ImageView) notiView.findViewById(R.id.iamge_icon);
                iamge_icon.setImageResource(R.mipmap.depart);
            } else if (searchContactModel.m_flag == 10) {
                notiView = LayoutInflater.from(context).inflate(R.layout.item_search_empty_listview, null);
            } else {
                // An unrecognized flag returns the view the list passed in, unchanged.
                notiView = convertView;
            }
        }
        return notiView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only view type 1, the section header type, stays pinned at the top while scrolling.
        return viewType == 1;
    }

    /***
     * 刷新
     */
    public void refresh(ArrayList<SearchContactModel> list) {
        // Replaces the list (null becomes empty) and then tells the ListView to rebuild its rows.
        setList(list);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires getItemViewType to return a value from 0 to getViewTypeCount()-1, so
        // m_type must be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).m_type;
    }

    /**
     * Set in the constructor and read only by flag-4 rows to look up users and groups.
     */
    private MyApplication m_application;
}
