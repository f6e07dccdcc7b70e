/*
 * Takes a cash withdrawal amount, limits the input to two decimal places and checks it against the
 * balance passed in as "mymoney". It then opens EncashmentBankActivity with both the balance and
 * the amount. Before launching, it stores itself in the static m_instance, which lets the bank
 * screen finish it after a successful submit.
 */
package cn.jalvira.activity.mine.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

/**
 * 
 * 
 *          1.现金提现 2.跳转到提现银行填写
 **/
public class EncashmentActivity extends BaseActivity {

	private Button m_enchashmentNextBtn;
	private EditText m_editEncashment;

	private double m_dMyMoney;

	/**
	 * Set just before the bank screen opens; EncashmentBankActivity finishes this activity through
	 * it and clears it after a successful withdrawal.
	 */
	public static EncashmentActivity m_instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		m_dMyMoney = getIntent().getDoubleExtra("mymoney", 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("现金提现");
		m_enchashmentNextBtn = (Button)findViewById(R.id.enchashment_next_btn);
		m_editEncashment = (EditText)findViewById(R.id.edit_encashment);
		m_editEncashment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// at most two decimal places, no leading dot
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot < 0)
					return;
				// Removes the third digit after the dot: for "12.345", posDot is 2 and 6-2-1=3, so
				// delete(5,6) drops the "5" to give "12.34". The edit fires this watcher again,
				// which then finds no more than two decimals.
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}else{
					// Removes a leading dot, so ".5" becomes "5".
					if(posDot==0){
						s.delete(posDot, posDot+1);
					}
				}

			}

		});
		m_enchashmentNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_editEncashment.getText().toString().equals("")){
					toast("请输入您的提现金额");
					return;
				}

				double dEncashment = Double.parseDouble(m_editEncashment.getText().toString());
				// Checks run in this order: over the balance, then negative, then zero. Only the
				// first failing check shows its message.
				if(m_dMyMoney < dEncashment){
					toast("当前现金为"+m_dMyMoney+"元，提现不能超出可提现金额");
					return;
				}

				if(dEncashment < 0){
					toast("您的提现金额不正确，不能提现。");
					return;
				}

				if(dEncashment == 0){
					toast("您的提现金额不能为0，请输入您的提现金额。");
					return;
				}

				m_instance = EncashmentActivity.this;
				Intent intent = new Intent(EncashmentActivity.this, EncashmentBankActivity.class);
				intent.putExtra("mymoney", m_dMyMoney);
				intent.putExtra("encashmentmoney", dEncashment);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void loadData() {

		updateSuccessView();
	}


	@Override
	public int getMainLayout()
	{
		return R.layout.activity_encashment;
	}
	
}
