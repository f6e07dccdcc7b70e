/*
 * Shows the completion screen after a withdrawal, whose only action is a button that closes it.
 * There is nothing to fetch, so loadData just calls updateSuccessView and initVariables is empty.
 */
package cn.jalvira.activity.mine.wealth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class EncashmentSuccessActivity extends BaseActivity {
	private Button m_SuccessBtn;//完成按钮

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("现金提现");
		
		m_SuccessBtn = (Button)findViewById(R.id.success_btn);
		
		m_SuccessBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EncashmentSuccessActivity.this.finish();
				// Slides in from the left and out to the right, the reverse of the transition
				// MyWealthActivity uses when it opens the withdrawal screen.
				EncashmentSuccessActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	protected void initVariables() {
		
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_encashment_success;
	}

}
