/*
 * Submits a review for the service passed in the "item" extra: one of three levels, two star
 * ratings and text. The three level TextViews act as a single-choice group through their selected
 * state. Submit validates, then posts through UtilModel.FetchMap; on "ok" the activity returns
 * RESULT_OK and finishes, while on "exist" it stays open and reports an earlier review.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class MyServerCommetActivity extends BaseActivity {

	private TextView m_textName, m_mS1, m_mS2, m_mS3, m_textSubmit;
	private RatingBar m_mRetingbar1, m_mRetingbar2;
	private EditText m_editContent;
	/**
	 * Read in initVariables and dereferenced in initViews and AddFwtEvaluation, so the starting
	 * intent must carry "item".
	 */
	private ServerListEntity m_Entity;

	@Override
	protected void initVariables() {
		m_Entity = getIntent().getParcelableExtra("item");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("发表评论");
		updateSuccessView();

		m_textName = (TextView) findViewById(R.id.text_name);
		m_mS1 = (TextView) findViewById(R.id.m_s1);
		m_mS2 = (TextView) findViewById(R.id.m_s2);
		m_mS3 = (TextView) findViewById(R.id.m_s3);
		m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
		m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);
		m_editContent = (EditText) findViewById(R.id.edit_content);
		m_textSubmit = (TextView) findViewById(R.id.text_submit);

		// Clicking an unselected level selects it and clears the other two; clicking the selected
		// one does nothing, so a choice can be changed but not cleared.
		m_mS1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_mS1.isSelected()) {
					m_mS1.setSelected(true);
					m_mS2.setSelected(false);
					m_mS3.setSelected(false);
				}
			}
		});
		m_mS2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_mS2.isSelected()) {
					m_mS1.setSelected(false);
					m_mS2.setSelected(true);
					m_mS3.setSelected(false);
				}
			}
		});

		m_mS3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_mS3.isSelected()) {
					m_mS1.setSelected(false);
					m_mS2.setSelected(false);
					m_mS3.setSelected(true);
				}
			}
		});

		m_textSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viladate())
					AddFwtEvaluation();
			}
		});

		m_textName.setText("标题：" + m_Entity.product_Name);
	}

	/**
	 * Requires a level and non-empty text. Ratings are not checked, so zero stars pass.
	 */
	private boolean viladate() {
		if (!m_mS1.isSelected() && !m_mS2.isSelected() && !m_mS3.isSelected()) {
			toast("请选择评价等级");
			return false;
		}
		if (StringUtils.isEmpty(m_editContent)) {
			toast("请输入评价内容");
			return false;
		}
		return true;
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_comment;
	}

	private void AddFwtEvaluation() {
		String base_Id = m_Entity.base_Id;
		String serviceid = m_Entity.m_szServiceid;
		// Maps the selection to "1", "2" or "3". The empty fallback cannot be reached after
		// viladate succeeds.
		String evaluate_Level = m_mS1.isSelected() ? "1" : m_mS2.isSelected() ? "2" : m_mS3.isSelected() ? "3" : "";
		// The float rating is truncated, so 3.5 stars sends "3". Bar 2 feeds efficiency and bar 1
		// feeds quality.
		String efficiency_Level = "" + (int) m_mRetingbar2.getRating();
		String quality_Level = "" + (int) m_mRetingbar1.getRating();

		IServerResource service = UtilHttpRequest.getIServerResource();
		MyApplication app = (MyApplication) getApplication();
		Call<Object> call = service.AddFwtEvaluation(app.m_szSessionId, base_Id, serviceid, evaluate_Level,
				efficiency_Level, quality_Level, StringUtils.getEditText(m_editContent));
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> map) {
				if (map != null) {
					String ret = map.get("ret");
					if (ret.equals("ok")) {
						toast("评论成功");
						Intent data = new Intent();
						// RESULT_OK signals the starting activity that a review was stored.
						setResult(RESULT_OK, data);
						finish();
					} else if (ret.equals("exist")) {
						toast("您已评论，不能再次评论");
					} else {
						toast("提交失败");
					}
				}
			}

			@Override
			public void onFailure(String msg) {
			}
		});
	}
}
