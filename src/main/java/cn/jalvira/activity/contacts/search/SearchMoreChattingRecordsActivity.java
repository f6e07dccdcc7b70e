/*
 * Lists conversation search results handed over by the launching intent: the filter text and a
 * list of the messaging library's SearchConversationResult. Each row is titled with the matching
 * user or group. It shows either the matching message with the filter text marked or the number of
 * matching records. The adapter copies the results into the app's own SearchConversationResult
 * model when it is built. The click handler reads that model back through getItemAtPosition and
 * opens the chat history for the conversation, passing the filter on. loadData fetches nothing and
 * only switches to the success view.
 */
package cn.jalvira.activity.contacts.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.user.ChatHistoryActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreChattingRecordsActivity extends BaseActivity {
    private TextView mSearchNoResultsTextView;
    private ListView mChattingRecordsListView;
    private String mFilterString;
    private ArrayList<SearchConversationResult> mSearchConversationResultsArrayList;
    private List<SearchConversationResult> mSearchConversationResultsList;
    private MyApplication m_application;
    /**
     * A match count equal to this means exactly one message matched, so the row shows that message
     * instead of a count.
     */
    private static final int SEARCH_TYPE_FLAG = 1;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        Intent intent = getIntent();
        // Filter text; it is marked inside row text and forwarded as "key" to the chat history
        // screen.
        mFilterString = intent.getStringExtra("filterString");
        mSearchConversationResultsArrayList = intent.getParcelableArrayListExtra("conversationRecords");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("聊天记录");
        initView();
        // initData must run after initView because it attaches the adapter to the list view that
        // initView looks up.
        initData();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void initView() {

        mChattingRecordsListView = findViewById(R.id.ac_lv_more_info_list_detail_info);
        mSearchNoResultsTextView = findViewById(R.id.ac_tv_search_no_results);

    }

    private void initData() {
        mSearchConversationResultsList = new ArrayList<>();

        ChattingRecordsAdapter adapter = new ChattingRecordsAdapter(mSearchConversationResultsArrayList);
        mChattingRecordsListView.setAdapter(adapter);
        mChattingRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);

                // The adapter holds copies in the app's model type, so the check is against that
                // type and not the library one.
                if (item instanceof cn.jalvira.model.SearchConversationResult) {
                   cn.jalvira.model.SearchConversationResult searchConversationResult = (cn.jalvira.model.SearchConversationResult) item;
                   int matchCount = searchConversationResult.getMatchCount();
                    Conversation conversation = searchConversationResult.getConversation();
                    Intent intent = new Intent(SearchMoreChattingRecordsActivity.this, ChatHistoryActivity.class);
                    intent.putExtra("TargetId",conversation.getTargetId());
                    // Only GROUP conversations are passed on as GROUP; every other type is sent as
                    // PRIVATE.
                    if (conversation.getConversationType() == Conversation.ConversationType.GROUP){
                        intent.putExtra("type",Conversation.ConversationType.GROUP);
                    }else {
                        intent.putExtra("type",Conversation.ConversationType.PRIVATE);
                    }

                    intent.putExtra("key",mFilterString);

                    jumpActivity(intent);

                }
            }
        });
    }

    private class ChattingRecordsAdapter extends BaseAdapter {
        private List<cn.jalvira.model.SearchConversationResult> searchConversationResults;

        public ChattingRecordsAdapter(List<SearchConversationResult> searchConversationResults) {
            // The results are converted once here; later changes to the passed list do not reach
            // the adapter.
            this.searchConversationResults = convertSearchResult(searchConversationResults);
        }

        @Override
        public int getCount() {
            return searchConversationResults != null ? searchConversationResults.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range or missing data yields null instead of throwing.
            if (searchConversationResults == null){
                return null;
            }
            if (position >= searchConversationResults.size()){
                return null;
            }
            return searchConversationResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            SearchConversationResult item = (cn.jalvira.model.SearchConversationResult)getItem(position);
            Conversation conversation = item.getConversation();
            int matchCount = item.getMatchCount();
            if(convertView == null) {
                convertView = LayoutInflater.from(SearchMoreChattingRecordsActivity.this).inflate(R.layout.item_search_friend_listview, null);

            }
            TextView title = ViewHolder.get(convertView, R.id.title);

            TextView theme = ViewHolder.get(convertView, R.id.theme);

            ImageView imageView = ViewHolder.get(convertView, R.id.imageView1);

            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE){
                // For private chats the target id is parsed as a numeric user id; if no cached
                // user is found, the title and image are left untouched.
                ImsUserInfo pbUserInfo = m_application.GetUserInfo(Long.parseLong(conversation.getTargetId()));
                if (pbUserInfo != null){
                    ImageLoaderUtil.setHeader(imageView,pbUserInfo);
                    title.setText(pbUserInfo.m_szNickName);
                }
            }
            if (conversation.getConversationType() == Conversation.ConversationType.GROUP){
                ImsGroupInfo pbGroupInfo = m_application.GetGroupInfo(Long.parseLong(conversation.getTargetId()));
                if (pbGroupInfo != null){
                    // When m_szIsShow is "1" the default header for m_ulGroupHeader is used;
                    // otherwise a non-empty m_szGroupImage builds a custom image URL from the
                    // group id, with that value as the time parameter and the header index.
                    if (pbGroupInfo.m_szIsShow.equals("1")){
                        ImageLoaderUtil.setGroupHeader(imageView, pbGroupInfo.m_ulGroupHeader);
                    }else {
                        if (!StringUtils.isEmpty(pbGroupInfo.m_szGroupImage)) {
                            String filePath = Cmd.HttpUrl + "v1/image/groupheadericon/" + pbGroupInfo.m_ulGroupID + "?time=" + pbGroupInfo.m_szGroupImage + "&header=" + pbGroupInfo.m_ulGroupHeader;
                            ImageLoaderUtil.setGroupHeader(imageView,pbGroupInfo.m_ulGroupHeader,filePath);
                        }else {
                            ImageLoaderUtil.setGroupHeader(imageView,pbGroupInfo.m_ulGroupHeader);
                        }
                    }
                    if(!TextUtils.isEmpty(pbGroupInfo.m_szGroupName)) {
                        title.setText(pbGroupInfo.m_szGroupName);
                    }
                }
            }

            // The conversation's latest message is shown as the single match.
            MessageContent latestMessage = item.getConversation().getLatestMessage();
            String str = "";
            if (matchCount == SEARCH_TYPE_FLAG) {
                // Text, file and image messages give the row text; any other message type, or an
                // exception while reading it, leaves str empty.
                try {
                    if (latestMessage.getClass().equals(TextMessage.class)) {
                        TextMessage textMessage = (TextMessage) latestMessage;
                        str = textMessage.getContent();
                    } else if (latestMessage.getClass().equals(FileMessage.class)) {
                        FileMessage fileMessage = (FileMessage) latestMessage;
                        str = "[文件]" + fileMessage.getName();
                    } else if (latestMessage.getClass().equals(ImageMessage.class)) {
                        ImageMessage imageMessage = (ImageMessage) latestMessage;
                        str = "[链接]"+imageMessage.getThumUri();
                    }
                }catch (Exception e){
                }

                // Every occurrence of the filter is replaced by the CMTool.SetRedText markup and
                // then parsed as HTML; for example "hello" with filter "ll" becomes "he", the
                // marked "ll", and "o".
                theme.setText(Html.fromHtml(str.replace(mFilterString,
                        CMTool.SetRedText(mFilterString))));
            } else {
                // For example a match count of 3 shows "3条相关记录".
                theme.setText(matchCount +
                        "条相关记录");
            }


            return convertView;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_seal_search_more_info;
    }

    /**
     * Copies the conversation and match count of each library result, in order, into a new list of
     * the app's own model objects.
     */
    public static List<cn.jalvira.model.SearchConversationResult> convertSearchResult(List<SearchConversationResult> searchConversationResults){
        List<cn.jalvira.model.SearchConversationResult> searchConversationResults2 = new ArrayList<>();
        for (SearchConversationResult ims : searchConversationResults){
            cn.jalvira.model.SearchConversationResult ims2 = new cn.jalvira.model.SearchConversationResult();
            ims2.setConversation(ims.getConversation());
            ims2.setMatchCount(ims.getMatchCount());
            searchConversationResults2.add(ims2);
        }
        return searchConversationResults2;
    }

}
