/*
 * Collects the inputs for a benchmarking analysis and opens AnalysisResultActivity with them.
 * loadData fetches the categories, and picking one in the popup calls GetRegionAndKeys, which
 * splits the reply into areas and keyword parameters. The current area, the contrast areas and the
 * contrast time are chosen in separate screens opened with request codes 0, 1 and 2, and their
 * results come back through onActivityResult. The adapter shows the keywords and toggles their
 * isCheck flags. The analyse button checks every selection before it starts the result screen, and
 * the title-bar menu lets a logged-in user request a new keyword.
 */
package cn.jalvira.activity.homePage.org;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.BenchmarkingTypeModel;
import cn.jalvira.popupwindow.PopupWindowBenchmarkingType;
import cn.jalvira.utils.CMTool;
import cn.jalvira.viewModel.UtilModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对标分析
 */
public class OrgBenchmarkingAnalysisActivity extends BaseActivity {
	private LinearLayout m_layoutBenchmarkingType;
	private RelativeLayout m_layoutBenchmarkingAnalysis;
	private TextView m_textBenchmarkingType,m_textCurrentArea,m_textContrastArea,m_textContrastTime;
	private ListView m_listview;
	/**
	 * Replaced by the category fetch in loadData; the popup gets whatever list this field holds
	 * when it is opened, so before that fetch succeeds it gets the initial empty list.
	 */
	private List<BenchmarkingTypeModel> m_listBenchmarkingType = new ArrayList<BenchmarkingTypeModel>();//对标类别集合
	/**
	 * Both this list and m_listKeyWord are replaced with new instances by GetRegionAndKeys each
	 * time a category is picked.
	 */
	private ArrayList<BenchmarkingTypeModel>  m_listArea = new ArrayList<BenchmarkingTypeModel>();//区域
	private ArrayList<BenchmarkingTypeModel>  m_listKeyWord = new ArrayList<BenchmarkingTypeModel>();//关键词
	/**
	 * Cleared whenever the category or the current area changes, so it cannot hold areas picked
	 * for an earlier choice.
	 */
	private ArrayList<BenchmarkingTypeModel> m_selectAreaList = new ArrayList<BenchmarkingTypeModel>();//需要传递的对比区域数组
	/**
	 * Rebuilt on each contrast-area click from m_listArea minus the current area.
	 */
	private ArrayList<BenchmarkingTypeModel> m_listContrast;//可选择的对比区域列表
	private MyAdapter m_adapter;

	private String m_szType = "";//大类型
	private String m_szID = "";//大类型ID
	/**
	 * Set from the category chosen in the popup and sent with the keyword request in
	 * action_Right1Image.
	 */
	private long m_IsDistrict = 0;//是否是区域
	private String m_szContrastArea = "";//所选对比区域名称（多个区域以逗号拼接）
	/**
	 * -1 means no time has been chosen; it is passed to SetContrastTimeActivity so the screen can
	 * show the previous choice.
	 */
	private short m_sSetTime = -1;//对比时间
	private BenchmarkingTypeModel m_selectArea = null;//当前区域
	/**
	 * 0 means no contrast time has been chosen, and the analyse button checks for this value.
	 */
	private int m_nYear = 0;//截止年份
	private int m_nowYear;
	private MyApplication m_application;//全局应用类
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_org_benchmarking_analysis;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) this.getApplication();
		// The current year is read in the GMT+8 time zone, so near New Year it can differ from the
		// device's local year.
		Time t=new Time("GMT+8"); 
		t.setToNow();
		m_nowYear = t.year;

		m_adapter=new MyAdapter();
	}

	@Override
	public void action_Right1Image(View view) {
		List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
		BasePopUpWindowModel model = new BasePopUpWindowModel();
		model.m_nId = R.mipmap.icon_pop_release;
		model.m_szName = "申请添加新参数";
		list.add(model);

		// Only one entry is offered, so position 0 is the only item that is handled.
		ShowPopupWindow(view, list, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position==0) {
					if (m_application.IsLogin()) {
						final EditText Keyword = new EditText(OrgBenchmarkingAnalysisActivity.this);
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrgBenchmarkingAnalysisActivity.this);
						alertDialog.setTitle("提示");
						alertDialog.setView(Keyword);
						alertDialog.setMessage("请输入申请添加的参数关键词，输入框不能为空");
						alertDialog.setPositiveButton("保存", new  DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The emptiness check uses the untrimmed text, while the text sent
								// to the server is trimmed.
								if (Keyword.getText().toString().equals("")) {
									try {
										// mShowing is a private field of the Dialog superclass.
										// When it is false, the dismiss the button triggers after
										// onClick does nothing, so the dialog stays open for
										// another entry. Any reflection error is only printed.
										Field field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为false，使对话框点击按钮后不关闭
										field.set(dialog, false);
									}catch (Exception e) {
										e.printStackTrace();
									}
									toast("输入框不能为空");
								}else {
									// Sends the session id, the district flag of the current
									// category and the keyword. The dialog is closed right away
									// without waiting for the reply.
									UtilModel.FetchMap(null,UtilHttpRequest.getIOrgResource().AddKeyword(MyApplication.m_szSessionId, m_IsDistrict,Keyword.getText().toString().trim()),new ResultStringCallBack() {
										@Override
										public void onSuccess(Map<String, String> map) {
											try {
												String ret = map.get("ret");
												// A missing "ret" key throws inside the try, and the
												// catch below shows the same failure message.
												if (ret.equals("ok")) {
													toast("提交成功，客服将在5个工作日内处理，通过后新增参数将直接显示到已有对标参数中");
												} else {
													toast("添加失败");
												}
											} catch (Exception e) {
												toast("添加失败");
											}
										}

										@Override
										public void onFailure(String msg) {
											toast("添加失败");
										}
									});
									// An earlier empty save may have left mShowing false, and then
									// dismiss would be ignored, so the field is set back before
									// dismissing.
									try {
										Field field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为true，使对话框可以正常关闭
										field.set(dialog, true);
									}catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							}
						});
						alertDialog.setNegativeButton("取消", new  DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This is reset for the same reason as in the save branch: after
								// an empty save attempt, cancel could not close the dialog
								// otherwise.
								try {
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使对话框可以正常关闭
									field.set(dialog, true);
								}catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});
						alertDialog.create();
						alertDialog.show();
					}else {
						// Users who are not logged in are sent to the login screen instead of the
						// dialog.
						jumpActivity(new Intent(OrgBenchmarkingAnalysisActivity.this, LoginActvity.class));
					}
				}
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setShowRight1Image(true);
		setTitle("对标分析");

		m_layoutBenchmarkingType=(LinearLayout)findViewById(R.id.layout_benchmarking_type);

		m_textBenchmarkingType=(TextView)findViewById(R.id.text_benchmarking_type);
		m_textCurrentArea=(TextView)findViewById(R.id.text_current_area);
		m_textContrastArea=(TextView)findViewById(R.id.text_contrast_area);
		m_textContrastTime=(TextView)findViewById(R.id.text_contrast_time);

		m_listview=(ListView) findViewById(R.id.listview);
		m_layoutBenchmarkingAnalysis=(RelativeLayout) findViewById(R.id.layout_benchmarking_analysis);
		
		m_listview.setAdapter(m_adapter);

		m_layoutBenchmarkingType.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {//选择对标类型

				// The popup gets the current type name so it can mark the current choice. Its
				// SelectType override is the only place where the category state is set.
				PopupWindowBenchmarkingType mPopupWindow = new  PopupWindowBenchmarkingType(OrgBenchmarkingAnalysisActivity.this, v, v.getWidth(),m_szType, m_listBenchmarkingType) {
					@Override
					public void SelectType(String szType, String szID, long isDistrict) {
						m_szType = szType;
						m_szID = szID;
						m_IsDistrict = isDistrict;
						m_textBenchmarkingType.setText(m_szType);
						super.SelectType(szType, szID, isDistrict);
						// New areas and keywords are fetched asynchronously. The label and
						// selection resets below run at once, because areas from the old category
						// are no longer valid.
						GetRegionAndKeys();
						m_textCurrentArea.setText("当前区域");
						m_textContrastArea.setText("对比区域");
						m_selectArea = null;
						m_selectAreaList = new ArrayList<BenchmarkingTypeModel>();
					}
				};
				mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {

					}
				});
				CMTool.showPopupdown(mPopupWindow, m_layoutBenchmarkingType);// 在具体哪个控件下显示
				updateSuccessView();
			}
		});

		m_textCurrentArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {//选择当前区域
				// An empty m_szType means no category has been picked yet, because it is set only
				// in SelectType.
				if (m_szType.equals("")) {
					toast("请选择对标类别");
				}else {
					//启动  当前区域
					Intent intent = new Intent(OrgBenchmarkingAnalysisActivity.this,SetBenchmarkingAreaActivity.class);
					// The full area list and the current choice (null at first) are sent so the
					// area screen can mark the current choice.
					intent.putParcelableArrayListExtra("list", m_listArea);
					intent.putExtra("ids",m_selectArea);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
		});


		m_textContrastArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {//对比区域
				// The label text serves as the state flag here: it still shows the placeholder
				// until a current area has been returned, and then m_selectArea is non-null.
				if (m_textCurrentArea.getText().toString().trim().equals("当前区域")) {
					toast("请选择当前区域");
				}else {
					//启动  对比区域
					m_listContrast = new ArrayList<BenchmarkingTypeModel>();
					// A placeholder label means no contrast areas are chosen, so an empty list is
					// sent instead of an old one.
					if (m_textContrastArea.getText().equals("对比区域")) {//如果上次没有选择，则重新创建
						m_selectAreaList = new ArrayList<BenchmarkingTypeModel>();
					}
					for (int i = 0; i < m_listArea.size(); i++) {
						// Areas are compared by ID. For example, with areas A, B and C and current
						// area B, only A and C are offered.
						if (!m_listArea.get(i).getM_szID().equals(m_selectArea.getM_szID())) {//当前的区域不可以对比
							m_listContrast.add(m_listArea.get(i));
						}
					}
					Intent intent = new Intent(OrgBenchmarkingAnalysisActivity.this,SetContrastAreaActivity.class);
					intent.putParcelableArrayListExtra("list", m_listContrast);
					intent.putParcelableArrayListExtra("ids",m_selectAreaList);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
		});

		m_textContrastTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {//对比时间
				//启动时间
				Intent intent = new Intent(OrgBenchmarkingAnalysisActivity.this,SetContrastTimeActivity.class);
				intent.putExtra("set_time", m_sSetTime);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutBenchmarkingAnalysis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {//分析
				// The checks run in the order of the screen: category, current area, contrast
				// areas, time, and then at least one checked keyword. The first missing item is
				// reported.
				if (m_szID==null||m_szID.length()==0) {
					toast("请选择对标类别！");
				}else if (m_selectArea==null) {
					toast("请选择当前区域!");
				}else if (m_selectAreaList==null||m_selectAreaList.size()==0) {
					toast("请选择对比区域!");
				}else if(m_nYear==0){
					toast("请选择对比时间!");
				}else{
					ArrayList<BenchmarkingTypeModel> m_resultList = new ArrayList<BenchmarkingTypeModel>();
					
					// Only keywords the user toggled in the list are sent; isCheck lives on the
					// model objects, so it resets when a new category reloads the list.
					for(BenchmarkingTypeModel info : m_listKeyWord){
						if(info.isCheck){
							m_resultList.add(info);
						}
					}
					
					
					if(m_resultList.size()==0)
					{
						toast("请选择对标参数!");
					}
					else{
						Intent intent = new Intent(OrgBenchmarkingAnalysisActivity.this,AnalysisResultActivity.class);
						intent.putExtra("category", m_szID);
						intent.putExtra("area", m_selectArea);
						intent.putParcelableArrayListExtra("areas", m_selectAreaList);
						intent.putExtra("time", m_nYear);
						intent.putParcelableArrayListExtra("keys", m_resultList);

						jumpActivity(intent);
					}

				}
			}
		});
	}

	@Override
	protected void loadData() {
		// On failure the categories stay as they were, which is an empty list unless an earlier
		// fetch succeeded.
		UtilModel.FetchList(this,UtilHttpRequest.getIOrgResource().FetchCategory(),new ResultArrayCallBackNew() {

		    @SuppressWarnings("rawtypes")
            @Override
            public void onSuccess(ArrayList arrayList) {
                m_listBenchmarkingType = BenchmarkingTypeModel.parse(arrayList);
            }
            @Override
            public void onFailure(String msg) {
            }
		});
		updateSuccessView();
	}

	//获取对标区域和关键词
	private void GetRegionAndKeys(){
		// Uses the m_szID that SelectType has just set. Results that arrive late still replace the
		// lists, even if the user has picked another category in the meantime.
		UtilModel.FetchList(this,UtilHttpRequest.getIOrgResource().FetchInfo(m_szID),new ResultArrayCallBackNew() {

		    @SuppressWarnings("rawtypes")
            @Override
            public void onSuccess(ArrayList arrayList) {

                List<BenchmarkingTypeModel> lists = BenchmarkingTypeModel.parse(arrayList);
                m_listArea = new ArrayList<BenchmarkingTypeModel>();
                m_listKeyWord = new ArrayList<BenchmarkingTypeModel>();
                for (int i = 0; i < lists.size(); i++) {
                    // Only items of type "FETCH_MARK_AREA_LIST" are areas; every other item is
                    // treated as a keyword parameter.
                    if (lists.get(i).getM_szType().equals("FETCH_MARK_AREA_LIST")) {
                        m_listArea.add(lists.get(i));
                    }else {
                        m_listKeyWord.add(lists.get(i));
                    }
                }
                // The adapter reads m_listKeyWord on each call, so after this notify it shows the
                // new list instance.
                m_adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(String msg) {
            }
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 is handled before the request code: any child screen can return it to
		// send the user to the login screen, and this screen closes.
		if (resultCode == 100) {
			//登录失效时跳转到登录页
			startActivity(new Intent(OrgBenchmarkingAnalysisActivity.this,LoginActvity.class));
			finish();
		}else{
			if (requestCode==0&&resultCode==RESULT_OK) {//当前区域选择
				if (data!=null) {
					m_selectArea = data.getParcelableExtra("ids");
					// The contrast selection is cleared only when the name really changed, because
					// the old list might include the new current area.
					if (!m_textCurrentArea.getText().toString().equals(m_selectArea.getM_szName())) {
						m_textCurrentArea.setText(m_selectArea.getM_szName());
						m_textContrastArea.setText("对比区域");
						m_selectAreaList = new ArrayList<BenchmarkingTypeModel>();
					}
				}
			}else if (requestCode==1&&resultCode==RESULT_OK) {//对比区域选择
				if (data!=null) {
					m_selectAreaList = data.getParcelableArrayListExtra("ids");
					m_szContrastArea = "";
					// An empty returned list restores the placeholder, which later blocks analysis
					// and resets the list on the next contrast-area click.
					if (m_selectAreaList.size()==0) {
						m_textContrastArea.setText("对比区域");
					}else {
						for (int j = 0; j < m_selectAreaList.size(); j++) {
							m_szContrastArea += m_selectAreaList.get(j).getM_szName()+",";
						}
						// Removes the trailing comma. For example, names A and B build "A,B," and
						// this gives "A,B".
						m_szContrastArea =m_szContrastArea.substring(0, m_szContrastArea.length()-1);
						m_textContrastArea.setText(m_szContrastArea);
					}
				}
			}else if (requestCode==2&&resultCode==RESULT_OK) {//对比时间选择
				if (data!=null) {
					m_sSetTime = data.getShortExtra("set_time", (short)-1);
					// m_sSetTime counts years back including the current one: 1 gives the current
					// year, and 3 gives two years before it.
					m_nYear = m_nowYear - (m_sSetTime-1);
					m_textContrastTime.setText(m_nYear+"年");
				}
			}
		}
	}

	/**
	 * Backed by m_listKeyWord, so getCount and getView always use the list instance that
	 * GetRegionAndKeys set last.
	 */
	private class MyAdapter extends BaseAdapter{
		private ViewHolder holder=null;
		@Override
		public int getCount() {
			return m_listKeyWord.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listKeyWord.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is reset and set again on every call, so rows share no holder state even
			// though it is a field.
			holder=null;
			final BenchmarkingTypeModel result = m_listKeyWord.get(position);
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(OrgBenchmarkingAnalysisActivity.this).inflate(R.layout.org_benchmarking_attention_list_item, null);
				holder.m_setName=(TextView) convertView.findViewById(R.id.text_org_text);
				holder.m_setImage = (ImageView) convertView.findViewById(R.id.set_org_image);
				holder.m_setLayout=(LinearLayout) convertView.findViewById(R.id.layout_org);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_setName.setText(result.getM_szName());
			holder.m_setImage.setSelected(result.isCheck);
			// A new listener is attached on every bind because recycled rows must capture the
			// model at their current position.
			holder.m_setLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the check on the shared model object, and the full refresh redraws
					// the row's selected image.
					if (result.isCheck) {
						result.isCheck = false;
					}else {
						result.isCheck = true;
					}
					m_adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder{
			public TextView m_setName;
			public LinearLayout m_setLayout;
			public ImageView m_setImage;
		}
	}
}
