/*
 * Shows a three-row menu for one group's shared file space, and each row opens a different file
 * screen for that group. The group id is read from the launching intent into m_ulGroupID. The
 * three click listeners read that field when a row is tapped and pass it on under the same
 * "groupid" key. Before wiring the rows, the screen initialises the file-group manager held by the
 * shared application object, and loading completes at once with no fetch.
 */
package cn.jalvira.activity.contacts.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.jalvira.activity.homePage.cloud.GroupFileLocalActivity;
import cn.jalvira.common.base.BaseActivity;

public class GroupFileHelperActivity extends BaseActivity {
	private long m_ulGroupID;
	private MyApplication m_app;
	
	private RelativeLayout m_layoutUser;
	private  RelativeLayout m_layoutDownload;
	private  RelativeLayout m_layoutLocal;
	
	
	@Override
	protected void initVariables() {
		Intent intent = getIntent();
		// A missing "groupid" extra gives 0, and that 0 is then forwarded to whichever screen a
		// row opens.
		m_ulGroupID = intent.getLongExtra("groupid", 0);
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_group_file_helper;
	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_layoutUser = (RelativeLayout) this.findViewById(R.id.layout_user);
		m_layoutDownload = (RelativeLayout) this.findViewById(R.id.layout_download);
		m_layoutLocal = (RelativeLayout) this.findViewById(R.id.layout_local);
		
		
		this.setTitle("群空间");

		m_app = (MyApplication) getApplication();

		
		// This runs on the shared application object each time the views are built, before any row
		// listener exists.
		m_app.m_FileGroupMgrImpl.InitAppData();

		m_layoutUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GroupFileHelperActivity.this, GroupFileCloudActivity.class);
				intent.putExtra("groupid", m_ulGroupID);
				jumpActivity(intent);
			}
		});

		m_layoutDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GroupFileHelperActivity.this, GroupFileDownloadActivity.class);
				intent.putExtra("groupid", m_ulGroupID);
				jumpActivity(intent);
			}
		});

		m_layoutLocal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GroupFileHelperActivity.this, GroupFileLocalActivity.class);
				intent.putExtra("groupid", m_ulGroupID);
				jumpActivity(intent);
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
}
