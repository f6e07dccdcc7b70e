/*
 * Lets the user fill in a new group's name, category, province, city, optional bulletin and
 * description, and a header picture chosen in GroupHeaderActivity, then sends them all in one
 * create-group request. The three pick lists share the MyAdapter class and are shown in
 * PopupWindows that are built on first use. Each pick writes into an m_sz* string field, where an
 * empty string means "not chosen", and UpdateUI copies those fields into the labels. The OK button
 * checks the fields in a fixed order before calling AddGroup. Its callback adds one ImsGroupInfo
 * per returned packet to the application's group list and closes the screen.
 */
package cn.jalvira.activity.contacts.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class GroupCreateActivity extends BaseActivity
{
	/**
	 * Request code passed to startActivityForResult for the header picker; onActivityResult only
	 * reacts to results carrying this code.
	 */
	protected static final int FLAG_CHOOSE_DEFAULT = 0x4;
	
	private RelativeLayout m_layoutGroupHeader;
	private RelativeLayout m_layoutGroupType;
	private RelativeLayout m_layoutProvince;
	private RelativeLayout m_layoutCity;
	private ImageView m_imageGroupHeader;
	private EditText m_editGroupName;
	private TextView m_textGroupType;
	private TextView m_textProvince;
	private TextView m_textCity;
	private TextView m_textGroupAbout;
	private TextView m_textGroupBulletion;
	private Button m_btnOK;

	private PopupWindow m_popupGroupClass;
    private PopupWindow m_popupProvince;
    private PopupWindow m_popupCity;

	/**
	 * Selected values as shown in the lists; an empty string means nothing is chosen and blocks
	 * the OK button's checks. Position 0 of each list resets the matching field to empty.
	 */
	private String m_szGroupClass = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private MyAdapter m_adapterGroupClass;
    private MyAdapter m_adapterProvince;
    private MyAdapter m_adapterCity;
	private MyApplication m_application;
	/**
	 * Index of the chosen header picture as returned by GroupHeaderActivity (0 to 12); it stays 0,
	 * and is sent as 0, when the user never picks one.
	 */
	private int m_nGroupHeader = 0;

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_create_group;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Ignores cancelled picks and results without data, so the current header stays unchanged.
		if(requestCode == FLAG_CHOOSE_DEFAULT && resultCode == RESULT_OK && data != null)
		{
			m_nGroupHeader = data.getIntExtra("groupheader", 0);
			String resHeader = "";
			// Builds a two-digit resource name matching the picker's naming: 3 becomes "group03",
			// 12 becomes "group12".
			if(m_nGroupHeader > 9)
			{
				resHeader = "group" + m_nGroupHeader;
			}
			else
			{
				resHeader = "group0" + m_nGroupHeader;
			}
			// Looks the name up among mipmap resources at runtime, so the picker and this screen
			// must agree on the same names.
			int resID = getResources().getIdentifier(resHeader,"mipmap", m_application.getPackageName());
			m_imageGroupHeader.setImageResource(resID);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initVariables()
	{
		m_application = (MyApplication)getApplication();
		m_adapterGroupClass = new MyAdapter();
        m_adapterProvince = new MyAdapter();
        m_adapterCity = new MyAdapter();
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();		
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_btnOK = (Button)findViewById(R.id.btn_ok);
		m_layoutGroupHeader = (RelativeLayout)findViewById(R.id.layout_group_header);
		m_layoutGroupType = (RelativeLayout)findViewById(R.id.layout_group_type);
		m_layoutProvince = (RelativeLayout)findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout)findViewById(R.id.layout_city);
		m_imageGroupHeader = (ImageView)findViewById(R.id.image_group_header);
		m_editGroupName = (EditText)findViewById(R.id.edit_group_name);
		m_textGroupType = (TextView)findViewById(R.id.text_group_type);
		m_textProvince = (TextView)findViewById(R.id.text_province);
		m_textCity = (TextView)findViewById(R.id.text_city);
		m_textGroupAbout = (TextView)findViewById(R.id.edit_group_about);
		m_textGroupBulletion = (TextView)findViewById(R.id.edit_group_bulletin);

        setTitle("创建群");
		m_btnOK.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The checks run in this order and stop at the first failure: empty name, trimmed
				// name longer than 10 characters, no category, then missing province or city. Only
				// when all of them pass is the request sent.
				if(m_editGroupName.getText().toString().trim().equals(""))
				{
					toast("请选选填写您的群名字");
				}
				else if(m_editGroupName.getText().toString().trim().length() > 10)
				{
					toast("群组长度不能超过10个字");
				}
				else if(m_szGroupClass.equals(""))
				{
					toast("请选选择您的群分类");
				}
				else if(m_szProvince.equals("") || m_szCity.equals(""))
				{
					toast("请选选择您的所在地");
				}
				else
				{
					CMTool.progressDialogShow(GroupCreateActivity.this, "正在创建...", true);
					// The category is read back from the label, which after the checks holds the
					// same text as m_szGroupClass; the header index is sent as it stands, 0 if
					// never chosen.
					AddGroup(m_application, m_application.m_IMCImpl.GetLocalUserID(), m_editGroupName.getText().toString().trim(), m_textGroupType.getText().toString(),
					         m_textGroupBulletion.getText().toString().trim(), m_textGroupAbout.getText().toString().trim(), m_szProvince, m_szCity, m_nGroupHeader);
				}
			}
		});

        m_editGroupName.addTextChangedListener(new TextWatcher()
        {
            // Strips disallowed characters as the user types. Calling setText here fires this
            // watcher again, but on that second pass the text is already filtered, so the strings
            // match and the loop ends.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String editable = m_editGroupName.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str))
                {
                	m_editGroupName.setText(str);
                }
                // Keeps the cursor at the end, since replacing the text would otherwise move it.
                m_editGroupName.setSelection(m_editGroupName.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

		m_layoutGroupHeader.setOnClickListener(new View.OnClickListener()
		{
			@Override
            public void onClick(View v)
			{
				Intent intent = new Intent(GroupCreateActivity.this, GroupHeaderActivity.class);
				GroupCreateActivity.this.startActivityForResult(intent, FLAG_CHOOSE_DEFAULT);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
		});

		m_layoutGroupType.setOnClickListener(new View.OnClickListener()
		{
			@Override
            public void onClick(View v)
			{
				// The popup and its list are built once on the first tap and reused; later taps
				// only toggle it between shown and dismissed.
				if(m_popupGroupClass == null)
				{
					@SuppressLint("InflateParams") 
					View contentView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
	                // 设置好参数之后再show
					m_popupGroupClass = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// A background drawable together with setOutsideTouchable lets a touch outside
					// the popup dismiss it.
					m_popupGroupClass.setBackgroundDrawable(new BitmapDrawable());
					m_popupGroupClass.setOutsideTouchable(true);
					m_popupGroupClass.setAnimationStyle(R.style.popup_style);
	                ListView listviewOptions = (ListView) contentView.findViewById(R.id.list_options);
	                // Fills the adapter before binding it, with the placeholder at position 0 and
	                // the current choice highlighted.
	                m_adapterGroupClass.setGroupClass();
	                listviewOptions.setAdapter(m_adapterGroupClass);
	                listviewOptions.setOnItemClickListener(new OnItemClickListener()
	                {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
						                        long id)
						{
							m_adapterGroupClass.setSelectedPos(position);
							// Position 0 is the "请选择" placeholder, so choosing it clears the
							// category instead of storing the placeholder text.
							if (position == 0)
							{
								m_szGroupClass = "";
							}
							else if (!m_szGroupClass.equals((String) m_adapterGroupClass.getItem(position)))
							{
								m_szGroupClass = (String)m_adapterGroupClass.getItem(position);
							}
							UpdateUI();
							m_popupGroupClass.dismiss();
	                    }
	                });
				}
				if (m_popupGroupClass.isShowing())
				{
					m_popupGroupClass.dismiss();
                }
                else
                {
                	// Focus is enabled just before showing, so the popup takes input focus while
                	// it is open.
                	m_popupGroupClass.setFocusable(true);
                	m_popupGroupClass.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
		});

        m_layoutProvince.setOnClickListener(new View.OnClickListener()
        {

            @SuppressLint("InflateParams")
			@Override
            public void onClick(View v)
            {
                if(m_popupProvince == null)
                {
                    View contentView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    // 设置好参数之后再show
                    m_popupProvince = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);
                    ListView listviewOptions = (ListView) contentView.findViewById(R.id.list_options);
                    m_adapterProvince.setProvince();
                    listviewOptions.setAdapter(m_adapterProvince);
                    listviewOptions.setOnItemClickListener(new OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            m_adapterProvince.setSelectedPos(position);
                            // Clearing the province also clears the city and empties the city
                            // adapter, so a city from the old province cannot stay selected.
                            if (position == 0)
                            {
                                m_szProvince = "";
                                m_szCity = "";
                                m_adapterCity.clearData();
                            }
                            else if(!m_szProvince.equals((String)m_adapterProvince.getItem(position)))
                            {
                                m_szProvince  = (String)m_adapterProvince.getItem(position);
                                m_szCity = "";
                                m_adapterCity.setCity(m_szProvince);
                            }

                            UpdateUI();
                            m_popupProvince.dismiss();
                        }
                    });
                }
                if (m_popupProvince.isShowing())
                {
                    m_popupProvince.dismiss();
                } else
                {
                    m_popupProvince.setFocusable(true);
                    m_popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        m_layoutCity.setOnClickListener(new View.OnClickListener()
        {

            @SuppressLint("InflateParams")
			@Override
            public void onClick(View v)
            {
                // Taps are ignored until a province is chosen, because the city list is built from
                // the selected province.
                if(m_szProvince != null && !m_szProvince.equals(""))
                {
                    if(m_popupCity == null)
                    {
                        View contentView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                        // 设置好参数之后再show
                        m_popupCity = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                        m_popupCity.setOutsideTouchable(true);
                        m_popupCity.setAnimationStyle(R.style.popup_style);
                        ListView listviewOptions = (ListView) contentView.findViewById(R.id.list_options);
                        if(m_szProvince != null && !m_szProvince.equals(""))
                        {
                            // The city adapter is bound to this popup only here, on first
                            // creation; later province changes refill the same adapter through
                            // setCity.
                            m_adapterCity.setCity(m_szProvince);
                            listviewOptions.setAdapter(m_adapterCity);
                            listviewOptions.setOnItemClickListener(new OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    m_adapterCity.setSelectedPos(position);
                                    if (position == 0)
                                    {
                                        m_szCity = "";
                                    }
                                    else if(!m_szCity.equals((String)m_adapterCity.getItem(position)))
                                    {
                                        m_szCity  = (String)m_adapterCity.getItem(position);
                                    }

                                    UpdateUI();
                                    m_popupCity.dismiss();
                                }
                            });
                        }
                    }
                    if (m_popupCity.isShowing())
                    {
                        m_popupCity.dismiss();
                    } else
                    {
                        m_popupCity.setFocusable(true);
                        m_popupCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });

        // Shows "请选择" in all three labels before any choice has been made.
        UpdateUI();
	}

    /**
     * Sends the create request and handles three outcomes: a parsed packet list, a key/value map,
     * or a failure message. Each of these callbacks dismisses the progress dialog that the OK
     * button showed.
     */
    private void  AddGroup(final MyApplication application, final long ulUserID, final String strGroupName, final String strGroupType,
                          final String strGroupBulletin, final String strGroupTheme, final String strGroupProvince,
                          final String  strGroupCity, final int nGroupHeader)
    {
        // The category name is turned back into its numeric ID with CMTool.getGroupTypeID before
        // sending.
        UtilHttpRequest.getIContactsResource().AddGroup(ulUserID, strGroupName, CMTool.getGroupTypeID(strGroupType), strGroupBulletin, strGroupTheme, strGroupProvince, strGroupCity, nGroupHeader).enqueue(new HttpCallBack(null)
        {
            @Override
            public void onArrayCallBack(ArrayList response)
            {
                List<CmdPacket> listCmd = CmdPacketToModel.onFetchCmdPacket(response);
                // A non-empty packet list counts as success. An empty one is reported as a failed
                // creation and leaves the screen open so the user can try again.
                if(listCmd.size() > 0)
                {
                    CMTool.toast("创建成功");
                    for(CmdPacket cmd : listCmd)
                    {
                    	ImsGroupInfo tmpGroupInfo = new ImsGroupInfo();
                        // Each packet is first decoded into the group record, then the values
                        // entered on this screen overwrite the matching fields, so the local list
                        // shows what the user typed.
                        application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmd, tmpGroupInfo);
                        tmpGroupInfo.m_ulCreatorID    = application.GetLocalUserID();
                        tmpGroupInfo.m_szGroupName    = strGroupName;
                        tmpGroupInfo.m_ulGroupType    = CMTool.getGroupTypeID(strGroupType);
                        tmpGroupInfo.m_ulGroupHeader  = nGroupHeader;
                        tmpGroupInfo.m_szBulletin     = strGroupBulletin;
                        tmpGroupInfo.m_szTheme        = strGroupTheme;
                        tmpGroupInfo.m_szGroupProvince= strGroupProvince;
                        tmpGroupInfo.m_szGroupCity    = strGroupCity;
                        // Quota of 100 × 1024 × 1024 = 104,857,600 bytes, with nothing used yet
                        // for a new group.
                        tmpGroupInfo.m_ulGroupFileSpace  = 100 * 1024 * 1024L;// 100M
                        tmpGroupInfo.m_ulGroupFileUsed   = 0L;
                        tmpGroupInfo.m_szIsShow          = "1";
                        // Appends the new group to the application's shared group list before this
                        // screen finishes.
                        application.m_GroupMgrImpl.GetGroupItem().add(tmpGroupInfo);
                    }
                    CMTool.progressDialogDismiss();
                    GroupCreateActivity.this.finish();
                }
                else
                {
                    CMTool.progressDialogDismiss();
                    CMTool.toast("创建失败");
                }
            }

            @Override
            public void onMapCallBack(Map<String, String> response)
            {
                CMTool.progressDialogDismiss();
                // Only a "ret" equal to Cmd.HttpResultEmpty is passed over quietly; any other
                // value goes to the callback's two-argument onFailure.
                if(!response.get("ret").equals(Cmd.HttpResultEmpty)){
                    onFailure(null, null);
                }
            }
            @Override
            public void onFailure(String error)
            {
                CMTool.progressDialogDismiss();
                // Shows the error text from the request as a toast; the screen stays open.
                GroupCreateActivity.this.toast(error);
            }
        });
    }

    /**
     * Copies the three selection fields into their labels, using "请选择" for any that are empty. It
     * is called after every pick and once during setup.
     */
    private void UpdateUI()
    {
        m_textGroupType.setText(m_szGroupClass.equals("") ? "请选择" : m_szGroupClass);
        m_textProvince.setText(m_szProvince.equals("") ? "请选择" : m_szProvince);
        m_textCity.setText(m_szCity.equals("") ? "请选择" : m_szCity);
    }
    
    /**
     * Removes slash, colon, asterisk, question mark, angle brackets, double quote and space; for
     * example "a b/c" becomes "abc".
     */
    private static String stringFilter(String str) throws PatternSyntaxException
    {
        String regEx="[/\\:*?<>\" ]"; //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

	/**
	 * Builds the category list from type IDs 1 to 13 while skipping 3 and 5. At i = 3 the step
	 * moves i to 4, and at i = 5 it moves i to 6, giving IDs 1, 2, 4, 6 and 7 to 13, eleven names
	 * in all.
	 */
	private static List<String> GetClassList()
	{
		List<String> list = new ArrayList<>();
		for (int i = 1; i < 14; i++)
		{
			if(i == 3 ){ i++; }// 3 不用显示
			if(i == 5 ){ i++; }// 5 不用显示
			list.add(CMTool.getGroupType(i));
		}
		return list;
	}

	/**
	 * Holds the row's text view so recycled rows skip findViewById.
	 */
	private final class ViewHolder
	{
		public TextView textPlace;
	}

	/**
	 * Backs all three pick lists; which list it shows depends on which of setGroupClass,
	 * setProvince or setCity was last called. Index 0 is always the placeholder, so list indices
	 * match ListView positions directly.
	 */
	private class MyAdapter extends BaseAdapter
	{
		/**
		 * Row to highlight; 0 is the placeholder row.
		 */
		private int nSelectedPos = 0;
		private List<String> list;

		public void setGroupClass()
		{
			// Prepends the placeholder and moves the highlight back to the current category, or to
			// the placeholder when none is chosen.
			list = GroupCreateActivity.GetClassList();
			list.add(0, "请选择");
			if (list.contains(m_szGroupClass))
			{
				nSelectedPos = list.indexOf(m_szGroupClass);
			}
			else
			{
				nSelectedPos = 0;
			}
		}

        public void setProvince()
        {
			list = PoliticalMap.getProvinceList(GroupCreateActivity.this.getResources());;
            list.add(0, "请选择");
            if (list.contains(m_szProvince))
            {
                nSelectedPos = list.indexOf(m_szProvince);
            }
            else
            {
                nSelectedPos = 0;
            }
        }

        public void setCity(String szProvince)
        {
            // Reloads the cities for the given province and highlights the current city again if
            // it is in the new list. After a province change m_szCity is already empty, so the
            // placeholder is highlighted.
            list = PoliticalMap.getCityList(GroupCreateActivity.this.getResources(), szProvince);;
            list.add(0, "请选择");
            if (list.contains(m_szCity))
            {
                nSelectedPos = list.indexOf(m_szCity);
            }
            else
            {
                nSelectedPos = 0;
            }
        }

		public MyAdapter() { }

		public void setSelectedPos(int pos)
		{
			nSelectedPos = pos;
		}

        /**
         * Used when the province is cleared; getCount then reports 0, so the list shows no rows
         * and getItem is not reached.
         */
        public void clearData()
        {
            list   = null;
            nSelectedPos = 0;
        }

		@Override
		public int getCount()
		{
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holder.textPlace = (TextView) convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textPlace.setText(list.get(position));
			// Highlights only the row at nSelectedPos; every other row gets the normal background,
			// which also resets recycled rows.
			if (position == nSelectedPos)
			{
				holder.textPlace.setBackgroundResource(R.drawable.bg_place_liston);
			}
			else
			{
				holder.textPlace.setBackgroundResource(R.drawable.bg_place_list);
			}
			return convertView;
		}
	}
}
