/*
 * Lets the user switch the stored gender, where 0 means male and 1 means female, using two rows.
 * The rows start from the local user info held by MyApplication. A tap on the row that differs
 * from the current value changes m_userInfo in memory and sends the new value to the server with
 * the session id. The screen closes right after the tap, whether or not the value changed. A
 * server reply of "ok" also calls finish; any other reply or failure shows a retry toast.
 */
package cn.jalvira.activity.mine.info;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IUserResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

public class SetGenderActivity extends BaseActivity {
	private RelativeLayout m_maleLayout;
	private RelativeLayout m_femaleLayout;
	private ImsUserInfo m_userInfo;
	private ImageView m_maleImage;
	private ImageView m_femaleImage;
	private MyApplication m_application;
	@Override
	public int getMainLayout() {//代码要对应哪个布局
		return R.layout.activity_set_gender;
	}	
	@Override
	protected void initVariables() {
		m_application =  (MyApplication) getApplication();
		m_userInfo = m_application.GetLocalUserInfo();
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("性别");
		m_maleLayout = (RelativeLayout) findViewById(R.id.userset_male_layout);
		m_femaleLayout = (RelativeLayout) findViewById(R.id.userset_female_layout);
		m_maleImage = (ImageView) findViewById(R.id.set_male_image);
		m_femaleImage = (ImageView) findViewById(R.id.set_female_image);
		// Any value other than 0 is shown as female.
		if(m_userInfo.m_usGender == 0){
			m_maleImage.setImageResource(R.mipmap.accept);
			m_femaleImage.setImageResource(R.mipmap.mine_arrow);
		}
		else{
			m_maleImage.setImageResource(R.mipmap.mine_arrow);
			m_femaleImage.setImageResource(R.mipmap.accept);
		}
		m_maleLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Tapping the gender already set sends nothing and just closes.
				if(m_userInfo.m_usGender == 1){//原先为女，只有改变为男，才发送到服务端
					// The local copy is changed before the server replies and is not rolled back
					// if the request fails.
					m_userInfo.m_usGender = 0;
					m_maleImage.setImageResource(R.mipmap.mine_arrow);
					m_femaleImage.setImageResource(R.mipmap.accept);
					SetUserInfo("gender", "0");
				}
				// Runs without waiting for the request, so the result callback may arrive after
				// the screen has closed.
				finish();
				SetGenderActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
		m_femaleLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(m_userInfo.m_usGender == 0){//原先为男，只有改变为女，才发送到服务端
					m_userInfo.m_usGender = 1;
					m_maleImage.setImageResource(R.mipmap.accept);
					m_femaleImage.setImageResource(R.mipmap.mine_arrow);
					SetUserInfo("gender", "1");
				}
				finish();
				SetGenderActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	private void SetUserInfo(String flag,String value){//更改用户信息
		IUserResource service = UtilHttpRequest.getIUserResource();
		UtilModel.FetchMap(SetGenderActivity.this, service.SetUserInfo(flag, value, m_application.m_szSessionId), new ResultStringCallBack(){
			@Override
			public void onSuccess(Map<String, String> map) {
				try{					
					// If the map has no "ret" entry, the call throws and the catch below shows the
					// same toast.
					if(map.get("ret").equals("ok")){
						finish();
						SetGenderActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
					}
					else
					{
						CMTool.toast("系统异常，请重试！");
					}
				}catch(Exception e){
					CMTool.toast("系统异常，请重试！");
				}
			}

			@Override
			public void onFailure(String msg) {
				CMTool.toast("系统异常，请重试！");
			}
			
		});
	}
}
