/*
 * Shows the user's balance, passed in as the mymoney extra. From here the user can start a
 * withdrawal or open the withdrawal record list through the title bar's right action. The balance
 * is held in m_dMyMoney, formatted to two decimals behind a ￥ sign, and replaced whenever
 * onEventMainThread receives a MyWealth event. The withdrawal button forwards the current balance
 * to EncashmentActivity only when it is above zero.
 */
package cn.jalvira.activity.mine.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.MyWealth;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;

public class MyWealthActivity extends BaseActivity {
    private double     m_dMyMoney;        //我的余额
    private Button     m_enchashmentBtn;  //提现按钮
    private TextView m_textMyWealth;         //我的余额（文本View）
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		Intent intent = getIntent();
		// Defaults to 0 when absent, which makes the withdrawal button show the zero-balance
		// toast.
		m_dMyMoney = intent.getDoubleExtra("mymoney",0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我的余额");
		setShowRight1(true);
		setTvRight1("提现记录");
		m_enchashmentBtn = (Button)findViewById(R.id.enchashment_btn);
		m_textMyWealth = (TextView)findViewById(R.id.text_my_wealth);
		
		DecimalFormat df = new DecimalFormat("######0.00");
		m_textMyWealth.setText("￥"+df.format(m_dMyMoney));
		
		m_enchashmentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A balance of 0 or below shows a toast; even 0.01 opens the withdrawal screen
				// with that amount.
				if(m_dMyMoney>0){
					Intent it = new Intent(MyWealthActivity.this,EncashmentActivity.class);
					it.putExtra("mymoney", m_dMyMoney);
					startActivity(it);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else{
					toast("您的余额为0.00元，不能提现。");
				}
			}
		});
	}
	
	@Subscribe
	public void onEventMainThread(MyWealth eventObj) {
		// The new balance also becomes what the withdrawal button checks and forwards; a value of
		// 12.5 displays as ￥12.50.
		m_dMyMoney = eventObj.wealth;
		DecimalFormat df = new DecimalFormat("######0.00");
		m_textMyWealth.setText("￥"+df.format(m_dMyMoney));
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	public void action_Right1(View v) {
		Intent it = new Intent(this,EncashmentRecordListActivity.class);
		jumpActivity(it);
	}

	@Override
	protected void onResume() {		
		super.onResume();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_wealth;
	}

}
