/*
 * Shows one withdrawal record in detail, identified by the getmoneyid extra that the record list
 * passes. initVariables builds a placeholder record holding only that id. loadData sends the id as
 * the request argument, and the success callback replaces the placeholder with the first returned
 * record. It then fills the status, amount, time, mobile and bank fields from that record.
 */
package cn.jalvira.activity.mine.wealth;

import android.os.Bundle;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IMyWealth;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.RedEnvelopeGetMoney;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.MyWealthViewModel;

import java.text.DecimalFormat;
import java.util.List;

public class EncashmentRecordViewActivity extends BaseActivity {
	private MyApplication m_application;
	/**
	 * Starts as a placeholder carrying only the id, and is swapped for the server's record on
	 * success.
	 */
	private RedEnvelopeGetMoney m_redEnvelopeGetMoney;
	
	private TextView m_textState;//提现状态
	private TextView m_textEnchashment;//提现金额
	private TextView m_textTime;//提现时间
	private TextView m_textEncashmentInfo;
	private TextView m_textMoblie;


	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_redEnvelopeGetMoney = new RedEnvelopeGetMoney();
		// Defaults to 0 when the extra is absent.
		m_redEnvelopeGetMoney.m_ulGetMoneyID = getIntent().getLongExtra("getmoneyid", 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("提现记录");
		m_textState = (TextView) findViewById(R.id.text_state);
		m_textEnchashment = (TextView) findViewById(R.id.text_enchashment);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_textEncashmentInfo = (TextView) findViewById(R.id.text_encashment_info);
		m_textMoblie = (TextView) findViewById(R.id.text_moblie);
	}

	@Override
	protected void loadData() {
		// Called once FetchEncashmentInfoView returns, whatever the response turns out to be.
		FetchEncashmentInfoView();
		// updateSuccessView is called from neither callback, so this line is its only call on this
		// screen.
		updateSuccessView();
	}

	private void FetchEncashmentInfoView() {
		IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
		String szIndex = "" + m_redEnvelopeGetMoney.m_ulGetMoneyID;
		MyWealthViewModel.FetchEncashmentInfoView(this, iMyWealth.FetchEncashmentInfoView(szIndex), new ResultArrayCallBack() {
			@Override
			public void onSuccess(List listItems) {
				if (!StringUtils.isEmpty(listItems)) {
					// Only the first returned element is used; an empty list keeps the
					// placeholder.
					m_redEnvelopeGetMoney = (RedEnvelopeGetMoney) listItems.get(0);
				}
				// View updates are skipped once the activity is finishing.
				if (isFinishing()) {
					return;
				}
				 long ulState = m_redEnvelopeGetMoney.m_ulState;
				
				 // Same state codes as the list screen, but the failure text adds that the amount
				 // went back to the cash balance.
				 if(ulState==0){//正在提现中
					 m_textState.setText("正在提现中");
					 m_textState.setTextColor(getResources().getColor(R.color.selector_gray_text_color));
				 }else if(ulState==1){//提现成功
					 m_textState.setText("提现成功");
					 m_textState.setTextColor(getResources().getColor(R.color.green));
				 }else{
					 //提现失败(银行账户信息错误,提现金额已退回我的现金)
					 m_textState.setText("提现失败(银行账户信息错误,提现金额已退回我的现金)");
					 m_textState.setTextColor(getResources().getColor(R.color.red));
				 }
				 
				 
				 DecimalFormat df = new DecimalFormat("######0.00");
				 // The leading minus marks money leaving the account, so "100" displays as
				 // -100.00.
				 m_textEnchashment.setText("-"+df.format(Double.parseDouble(m_redEnvelopeGetMoney.m_szGetMoney)));
				 m_textTime.setText(String.format("提现时间: %s", CMTool.getNewsFormatedTime(m_redEnvelopeGetMoney.m_ulEnchashmentDate)));
				 
				 m_textMoblie.setText(m_redEnvelopeGetMoney.m_szMobile);
				 
				 // 只显示银行卡号的后5位
				 String szBankNumber = m_redEnvelopeGetMoney.m_szBankNumber;
				 // Keeps the last five characters, so a number ending in 33445 shows as 33445.
				 String szBankTail = szBankNumber.substring(szBankNumber.length()-5);
				 String szEncashmentInfo = m_redEnvelopeGetMoney.m_szBankName+"("+szBankTail+") "+m_redEnvelopeGetMoney.m_szBankAccountHolder;
				 m_textEncashmentInfo.setText(szEncashmentInfo);
			}

			@Override
			public void onFailure(String szMessage) {
				if (szMessage != null) {
					if (szMessage.equals(Cmd.HttpResultEmpty))
					{
					}
				}
			}
		});

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_encashment_record_view;
	}

}
