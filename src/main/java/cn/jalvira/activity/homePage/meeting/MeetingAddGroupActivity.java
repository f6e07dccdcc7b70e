/*
 * Shows the groups attached to a meeting and lets the user open or join each one. initViews calls
 * initGroupDetail, which gathers group ids from the launching intent, encodes them with
 * StringToJson and asks MeetingViewModel to fetch them. Each returned CmdPacket goes through
 * OnC2SReceivedPacket to FetchGroupBaseinfo, which decodes it into m_dataResult and refreshes
 * SearchResultAdapter. Both the adapter and the row-click handler ask m_application.m_GroupMgrImpl
 * whether the group is known locally, and that answer picks between a join path and opening the
 * group chat. m_dataResult is the one list shared by the fetch callback, the adapter and the click
 * handler.
 */
package cn.jalvira.activity.homePage.meeting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.add.AddFriendInfoActivity;
import cn.jalvira.activity.contacts.add.SearchGroupInfoActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.MeetingViewModel;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingAddGroupActivity extends BaseActivity {
    private ListView						m_list;
    
    private MyApplication					m_application;
    private SearchResultAdapter				m_adapter;
    
    /**
     * Ids requested from the server, in the order gathered; it can hold the same id twice, since
     * nothing here removes repeats.
     */
    private List<Long>                      m_groupIDList = new ArrayList<>();
    /**
     * Decoded groups backing the list, unique by m_ulGroupID because FetchGroupBaseinfo skips ids
     * already present.
     */
    private List<ImsGroupInfo>              m_dataResult = new ArrayList<>();
    
    private long                            m_ulGroupID;
    private String                          m_szGroupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
   
    /** 会议群*/
    private void initGroupDetail() {
    	// An id of 0, the default when the extra is absent, means no single group was passed, and
    	// it is not added.
    	m_ulGroupID = getIntent().getLongExtra("groupid", 0);
    	m_szGroupList = getIntent().getStringExtra("grouplist");
    	
    	if (m_ulGroupID != 0) m_groupIDList.add(m_ulGroupID) ;    	
    	// The "grouplist" extra is read as a JSON object whose values are group ids as strings;
    	// keys are ignored and empty values skipped. For groupid 12 and grouplist
    	// {"a":"34","b":""} the request list becomes [12, 34].
    	if (m_szGroupList != null && !m_szGroupList.isEmpty()) {
    		try {
				JSONObject jsonObj = new JSONObject(m_szGroupList);
				Iterator iterator = jsonObj.keys();
				while(iterator.hasNext()){
					String strkey = (String) iterator.next();
					String strValue = jsonObj.getString(strkey);
					if (!strValue.isEmpty()) {
						long k = Long.valueOf(strValue);
						m_groupIDList.add(k);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    	}    	
    	
    	// The request is sent even when no ids were gathered, in which case StringToJson produces
    	// "{}".
    	MeetingViewModel.FetchMeetingGroup(this, UtilHttpRequest.getIMeetingResource().FetchMeetingGroup(StringToJson(m_groupIDList)), new ResultArrayCallBack() {

			@Override
			public void onSuccess(List list) {
				CmdPacket cmd;
				for (int i = 0; i < list.size(); i++) {
					cmd = (CmdPacket) list.get(i);
					OnC2SReceivedPacket(cmd);
				}			
			}

			@Override
			public void onFailure(String error) {
			}
		});
    }
    
    /**
     * 处理协议结果
     */
    public void OnC2SReceivedPacket(CmdPacket packet) {
        String cmd = packet.GetCmd();
        String xns = packet.GetXns();
        // Only group base-info packets are handled; any other namespace or command is dropped
        // silently.
        if (xns.equals("XNS_GROUP")) {
            if (cmd.equals("FETCH_GROUP_BASEINFO"))
            	FetchGroupBaseinfo(packet);
        }
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();

        m_adapter = new SearchResultAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议群");
        
        m_textBack.setVisibility(View.VISIBLE);

        m_list = (ListView) findViewById(R.id.list_result);
        
        // The fetch started here refreshes m_adapter when results arrive, so the adapter created
        // in initVariables must already exist by then.
        initGroupDetail();
        
        m_list.setAdapter(m_adapter);
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final ImsGroupInfo group = (ImsGroupInfo) m_adapter.getItem(position);

                if (m_application.m_GroupMgrImpl.GetGroupInfo(group.m_ulGroupID) == null) {
                    Intent intent = new Intent(MeetingAddGroupActivity.this, SearchGroupInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.jnxdnenghe.ImsGroupInfo", group);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
                else {

                    Uri uri = Uri.parse("rong://" + MeetingAddGroupActivity.this.getApplicationInfo().processName).buildUpon().appendPath("conversation")
                            .appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase()).appendQueryParameter("targetId", group.m_ulGroupID + "")
                            .appendQueryParameter("title", group.m_szGroupName).build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra("isGroup", true);
                    jumpActivity(intent);
                }// 群组聊天
            }
        });
    }

    @Override
    protected void loadData() {
    	updateSuccessView();
    }
    
    private void FetchGroupBaseinfo(CmdPacket packet){
        ImsGroupInfo groupInfo = new ImsGroupInfo();
        // The packet is decoded into a fresh object first, since its id is needed for the
        // duplicate check.
        m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(packet, groupInfo);
		
        // This linear scan drops a group already listed, which happens when "groupid" also appears
        // in "grouplist" or when the same packet arrives twice.
        for (ImsGroupInfo group : m_dataResult) {
        	if (group.m_ulGroupID == groupInfo.m_ulGroupID)
        		return;
        }
        
        m_dataResult.add(groupInfo);
        m_adapter.notifyDataSetChanged();        
    }
    
    /**
     * Builds an object-like string keyed by list index, with the values unquoted: [12, 34] becomes
     * "{0:12,1:34}" and an empty list becomes "{}". Only the last element is written without a
     * trailing comma.
     */
    public  String StringToJson(List<Long> strList)
    {
    	StringBuffer sBuffer = new StringBuffer("{");
    	for(int i =0; i<strList.size(); i++){
    		if(i == strList.size()-1){
    			sBuffer.append(""+String.format("%d:%s",i, strList.get(i)));
    		}else {
    			sBuffer.append(""+String.format("%d:%s,",i, strList.get(i)));
    		}
    	}
    	sBuffer.append("}");
    	return  sBuffer.toString();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_add_group;
    }

    private class SearchResultAdapter extends BaseAdapter {

        public SearchResultAdapter() {

        }

        @Override
        public int getCount() {
            return m_dataResult.size();
        }

        @Override
        public Object getItem(int position) {
            return m_dataResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The group id doubles as the row id.
            return m_dataResult.get(position).m_ulGroupID;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its child views are cached in a
            // ViewHolder set as its tag, and a reused row takes that holder back from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchgroup_list_item, null);
                holder = new ViewHolder();
                holder.m_textGroupName = (TextView) convertView.findViewById(R.id.text_groupname);
                holder.m_textType = (TextView) convertView.findViewById(R.id.text_type);
                holder.m_btnAddGroup = (TextView) convertView.findViewById(R.id.button_add_group);
                holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final ImsGroupInfo groupInfo = m_dataResult.get(position);
            
            holder.m_textGroupName.setText(groupInfo.m_szGroupName);
            holder.m_textType.setText(CMTool.getGroupType(groupInfo.m_ulGroupType));

            // With a stored image stamp, the header loads from Cmd.HttpUrl +
            // "v1/image/groupheadericon/" + id, with m_szGroupImage as the time parameter and
            // m_ulGroupHeader as header; without one, only the header value goes to
            // ImageLoaderUtil.
            if(!StringUtils.isEmpty(groupInfo.m_szGroupImage)){
                String imageUrl = Cmd.HttpUrl + "v1/image/groupheadericon/"+ groupInfo.m_ulGroupID +"?time="+ groupInfo.m_szGroupImage
                        + "&header=" + groupInfo.m_ulGroupHeader;
                ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, groupInfo.m_ulGroupHeader, imageUrl);
            }
            else{
                ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, groupInfo.m_ulGroupHeader);
            }
            // The add button shows only for groups absent from the local group manager and opens
            // AddFriendInfoActivity with type "group" and this row's group. The GONE branch is
            // needed because a recycled row may still show the button from an earlier group.
            if (m_application.m_GroupMgrImpl.GetGroupInfo(groupInfo.m_ulGroupID) == null) {
                holder.m_btnAddGroup.setVisibility(View.VISIBLE);
                holder.m_btnAddGroup.setText("添加");
                holder.m_btnAddGroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(MeetingAddGroupActivity.this, AddFriendInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.jnxdnenghe.ImsGroupInfo", groupInfo);
                        intent.putExtra("type", "group"); // 加群
                        intent.putExtras(bundle);
                        jumpActivity(intent);
                    }
                });
            }

            else {
                holder.m_btnAddGroup.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Cached child views of one list row, stored as the row view's tag.
         */
        private final class ViewHolder {
            public TextView  m_textGroupName;
            public TextView  m_textType;
            public TextView  m_btnAddGroup;
            public ImageView m_imageIcon;
        }
    }
}
