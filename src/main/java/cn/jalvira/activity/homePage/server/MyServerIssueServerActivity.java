/*
 * Runs a form for publishing a new service listing or editing an existing one: it gathers an
 * image, a category, a short title, a price and a detailed description, checks them, and sends
 * them to the server as a saved draft or as a publish request. Each form row opens a child screen
 * with startActivityForResult, and onActivityResult sends the returned value back to the matching
 * TextView by request code. Picking an image goes from a permission request to the gallery or
 * camera, then the system crop screen, then an upload; the remote URL the upload returns is stored
 * in m_imsgeUrl, which submitting requires. When an entity is passed in, loadData fills the form
 * and FetchFwtserviceId fetches the rest of its detail; the isGone extra makes the screen
 * read-only.
 */
package cn.jalvira.activity.homePage.server;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.FileAccessor;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.UploadFileUtil;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.dealhead.ModifyAvatarDialog;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 我的服务：发布/编辑服务
 *
 */
public class MyServerIssueServerActivity extends BaseActivity
{
	// 基本
	private String				m_Id				=		"";										// id
	// (如果id为“”,表示发布，否则为编辑)
	private String				m_kind1				=		"";										// 一级分类
	private String				m_kind2				=		"";										// 二级分类
	/**
	 * Remote image address, taken from the edited entity or from a successful upload;
	 * updateCGPatent refuses to submit while it is empty, and a failed upload clears it.
	 */
	private String				m_imsgeUrl			=		"";										// 产品图片远程地址
	/**
	 * Local file actually uploaded and shown as a preview: the compressed copy, or the crop output
	 * itself if compression throws.
	 */
	private String				m_filePathStr		=		"";										// 上传选择图片地址
	// 布局
	private RelativeLayout		m_layoutHeaderViewSet;
	private ImageView			m_headerView;
	private RelativeLayout		m_layoutType;
	private TextView			m_textType;
	private RelativeLayout		m_layoutDescribe;
	private TextView			m_textDescribe;
	private RelativeLayout		m_layoutPrice;
	private TextView			m_textPrice;
	private RelativeLayout		m_layoutServerDescribe;
	private TextView			m_textServerDescribe;
	private LinearLayout		m_layoutFoot;
	private LinearLayout		m_layoutSave;
	private LinearLayout		m_layoutPost;
	private ProgressBar			m_progressHead;
	// 标志位
	private static final int	RESULT_CAMERA_IMAGE	=		0x4321;									// 选择相机返回
	private static final int	RESULT_LOAD_IMAGE	=		0x1234;									// 加载图片返回
	private static final int	RESULT_CROP_IMAGE	=		1000;									// 裁剪图片返回
	/**
	 * Request codes for the child screens that edit the category, the title, the price and the
	 * detailed description.
	 */
	private static final int	FLAG_CHOOSE_TYPE	=		11;										// 二级分类跳转
	private static final int	FLAG_CHOOSE_DESCRIBE=		13;										// 产品描述
	private static final int	FLAG_CHOOSE_PRICE	=		15;										// 价格输入
	private static final int	FLAG_CHOOSE_SERVERDESCRIBE	=	17;										// 详细描述
	// 数据
	private String				m_capturePath		=		null;									// 照相路径
	/**
	 * A null value means a new listing; otherwise it drives the title, the prefilled fields and
	 * how a successful save returns.
	 */
	private ServerListEntity	m_entity			=		null;									// item详细信息
	/**
	 * Set only after a successful save or a confirmed publish; onBtnCancel reports RESULT_OK only
	 * when this is true and m_Id is non-empty.
	 */
	private boolean				m_isChange			=		false;									// 是否调用过api
	// 裁剪
	private String				m_sdcardTempFile	=		"";										// 裁剪图片路径
	// 发布、保存
	private String				m_publishtype		=		"";										// 发送或保存
	// 浏览
	private boolean				m_isGone			=		false;									// 是否完成

	@Override
	protected void initVariables()
	{
		// The entity comes from the "item" parcelable extra; a missing "isGone" extra defaults to
		// editable.
		m_entity = getIntent().getParcelableExtra("item");
		m_isGone = getIntent().getBooleanExtra("isGone", false);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 标题
		if (m_entity == null)
		{
			setTitle("发布服务");
		}
		else
		{
			setTitle("编辑服务");
		}
		// The lookups must come before the read-only block and the listeners below, which use
		// these fields.
		m_layoutHeaderViewSet = (RelativeLayout) findViewById(R.id.userset_headview_layout);
		m_headerView = (ImageView) findViewById(R.id.view_header);
		m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
		m_textType = (TextView) findViewById(R.id.text_type);
		m_layoutDescribe = (RelativeLayout) findViewById(R.id.layout_describe);
		m_textDescribe = (TextView) findViewById(R.id.text_describe);
		m_layoutPrice = (RelativeLayout) findViewById(R.id.layout_price);
		m_textPrice = (TextView) findViewById(R.id.text_price);
		m_layoutServerDescribe = (RelativeLayout) findViewById(R.id.layout_server_describe);
		m_textServerDescribe = (TextView) findViewById(R.id.text_server_describe);
		m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
		m_layoutSave = (LinearLayout) findViewById(R.id.layout_save);
		m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
		m_progressHead = (ProgressBar) findViewById(R.id.header_uploading);
		// 浏览
		if (m_isGone)
		{
			// Disabling each row stops taps on it from starting the editing, image and submit
			// flows registered below.
			m_layoutFoot.setVisibility(View.GONE);
			m_layoutHeaderViewSet.setEnabled(false);
			m_layoutType.setEnabled(false);
			m_layoutDescribe.setEnabled(false);
			m_layoutPrice.setEnabled(false);
			m_layoutServerDescribe.setEnabled(false);
			m_layoutSave.setEnabled(false);
			m_layoutPost.setEnabled(false);
		}
		// * 服务类型
		m_layoutType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the current category text as GET_INDUSTRY; the picker returns "type" and
				// "name" under FLAG_CHOOSE_TYPE.
				Intent changeIntent = new Intent(
						MyServerIssueServerActivity.this,
						ServerListSelectActivity.class);
				changeIntent.putExtra(
						"GET_INDUSTRY",
						StringUtils
								.getEditText(MyServerIssueServerActivity.this.m_textType));
				MyServerIssueServerActivity.this
						.startActivityForResult(changeIntent,
								FLAG_CHOOSE_TYPE);
				MyServerIssueServerActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// * 设置标准描述；
		m_layoutDescribe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The title, price and detailed-description rows all reuse
				// MyserverSetTextActivity, telling the field apart by SET_TYPE and passing the
				// current text as SET_TEXT; the edited text returns under SET_TEXT.
				Intent changeIntent = new Intent(
						MyServerIssueServerActivity.this,
						MyserverSetTextActivity.class);
				// The constant is a short, so the extra is typed as short, which a getShortExtra
				// reader needs. An int extra would not be found that way.
				changeIntent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_DESCRIBE_SERVER);
				changeIntent.putExtra(
						"SET_TEXT",
						StringUtils
								.getEditText(MyServerIssueServerActivity.this.m_textDescribe));

				MyServerIssueServerActivity.this
						.startActivityForResult(changeIntent,
								FLAG_CHOOSE_DESCRIBE);
				MyServerIssueServerActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// * 产品价格；
		m_layoutPrice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent changeIntent = new Intent(
						MyServerIssueServerActivity.this,
						MyserverSetTextActivity.class);
				changeIntent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_SERVERPRICE);
				changeIntent.putExtra(
						"SET_TEXT",
						StringUtils
								.getEditText(MyServerIssueServerActivity.this.m_textPrice));

				MyServerIssueServerActivity.this.startActivityForResult(
						changeIntent, FLAG_CHOOSE_PRICE);
				MyServerIssueServerActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// * 设置详细描述；
		m_layoutServerDescribe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent changeIntent = new Intent(
						MyServerIssueServerActivity.this,
						MyserverSetTextActivity.class);
				changeIntent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_SERVERDESCRIBE);
				changeIntent.putExtra(
						"SET_TEXT",
						StringUtils
								.getEditText(MyServerIssueServerActivity.this.m_textServerDescribe));

				MyServerIssueServerActivity.this.startActivityForResult(
						changeIntent, FLAG_CHOOSE_SERVERDESCRIBE);
				MyServerIssueServerActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// * 保存
		m_layoutSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Save marks the request as a draft. kindFirst.base_Name takes m_kind1, which
				// after a category pick holds the id returned by the picker rather than its shown
				// name.
				m_publishtype = "-1";
				ServerListEntity serverListEntity = new ServerListEntity();
				serverListEntity.image = m_imsgeUrl;
				serverListEntity.kindFirst.base_Name = m_kind1;
				serverListEntity.base_Name = StringUtils
						.getEditText(MyServerIssueServerActivity.this.m_textDescribe);// 标题
				serverListEntity.content = StringUtils
						.getEditText(MyServerIssueServerActivity.this.m_textServerDescribe);
				serverListEntity.m_szPriceStr = StringUtils
						.getEditText(MyServerIssueServerActivity.this.m_textPrice);
				updateCGPatent(serverListEntity);
			}
		});
		// * 发布
		m_layoutPost.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Publish builds the same entity from the form, but with publish type "0".
				m_publishtype = "0";
				ServerListEntity serverListEntity = new ServerListEntity(new CmdPacket());
				serverListEntity.image = m_imsgeUrl;
				serverListEntity.kindFirst.base_Name = m_kind1;
				serverListEntity.base_Name = StringUtils
						.getEditText(MyServerIssueServerActivity.this.m_textDescribe);// 标题
				serverListEntity.content = StringUtils
						.getEditText(MyServerIssueServerActivity.this.m_textServerDescribe);
				serverListEntity.m_szPriceStr = StringUtils
						.getEditText(MyServerIssueServerActivity.this.m_textPrice);
				updateCGPatent(serverListEntity);
			}
		});
		// * 选择图片
		m_layoutHeaderViewSet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Choosing the default option only closes the dialog; the other two options close
				// it and then start the gallery or camera flow.
				ModifyAvatarDialog modifyDlg = new ModifyAvatarDialog(
						MyServerIssueServerActivity.this, true)
				{
					@Override
					public void doGoToDefault()
					{
						dismiss();
					}

					@Override
					public void doGoToImg()
					{
						dismiss();
						PermissionRequest.getPermissionUtil().requestExternalStorge(MyServerIssueServerActivity.this, new PermissionRequest.PermissionCallback()
						{
							@Override
							public void onSuccessful(List<String> grantedPermissions)
							{
								// Both callbacks check the real permission state again, so the
								// gallery opens whenever read access is held, whichever callback
								// fires; otherwise a toast explains the refusal.
								if (AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
								{
									Intent mainIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									MyServerIssueServerActivity.this.startActivityForResult(mainIntent, RESULT_LOAD_IMAGE);
									MyServerIssueServerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								}
								else
								{
									CMTool.toast("您拒绝了读取权限");
								}
							}

							@Override
							public void onFailure(List<String> deniedPermissions)
							{
								if (AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
								{
									Intent mainIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									MyServerIssueServerActivity.this.startActivityForResult(mainIntent, RESULT_LOAD_IMAGE);
									MyServerIssueServerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								}
								else
								{
									CMTool.toast("您拒绝了读取权限");
								}

							}
						});
					}

					@Override
					public void doGoToPhone()
					{
						dismiss();
						PermissionRequest.getPermissionUtil().requestCamStorge(MyServerIssueServerActivity.this, new PermissionRequest.PermissionCallback()
						{
							@Override
							public void onSuccessful(List<String> grantedPermissions)
							{
								// The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE,
								// because the photo is written to a file under PIC_DIR; a
								// permission that is always denied opens a dialog that leads to
								// the app settings.
								if (AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.CAMERA)
										&& AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
								{
									getImageFromCamera();
									MyServerIssueServerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								}
								else if (AndPermission.hasAlwaysDeniedPermission(MyServerIssueServerActivity.this, grantedPermissions))
								{
									AndPermission.defaultSettingDialog(MyServerIssueServerActivity.this)
											.setTitle("权限申请失败")
											.setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
											.setPositiveButton("去设置")
											.show();
								}
								else
								{
									CMTool.toast("您拒绝了打开摄像头的权限");
								}
							}

							@Override
							public void onFailure(List<String> deniedPermissions)
							{
								if (AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.CAMERA)
										&& AndPermission.hasPermission(MyServerIssueServerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
								{
									getImageFromCamera();
									MyServerIssueServerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								}
								else if (AndPermission.hasAlwaysDeniedPermission(MyServerIssueServerActivity.this, deniedPermissions))
								{
									AndPermission.defaultSettingDialog(MyServerIssueServerActivity.this)
											.setTitle("权限申请失败")
											.setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
											.setPositiveButton("去设置")
											.show();
								}
								else
								{
									CMTool.toast("您拒绝了打开摄像头的权限");
								}
							}
						});
					}
				};
				modifyDlg.show();

				// The dialog title is centred and set to 25 dip (AbsoluteSizeSpan with dip true)
				// across the whole prompt text.
				String szTipText = "请选择图片";
				// 设置主标题的属性
				AlignmentSpan.Standard standard = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
				AbsoluteSizeSpan ttSpan = new AbsoluteSizeSpan(25, true);

				SpannableStringBuilder spannable = new SpannableStringBuilder();
				spannable.append(szTipText);
				spannable.setSpan(standard, 0, szTipText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(ttSpan, 0, szTipText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				modifyDlg.setTitle(spannable);
				modifyDlg.show();
			}
		});

	}

	@Override
	protected void loadData()
	{
		// When editing, the id and remote image URL are copied so a submit carries the existing id
		// and passes the image check without a new upload.
		updateSuccessView();
		// 编辑
		if (m_entity != null)
		{
			m_Id = m_entity.base_Id;
			m_imsgeUrl = m_entity.image;
			ImageLoaderUtil.defaultImage(m_headerView, m_entity.image);
			if (m_entity.kindFirst != null)
			{
				m_textType.setText(m_entity.kindFirst.base_Name);// 类别更新
			}
			else
			{
				m_textType.setText("");// 类别更新
			}
			m_textDescribe.setText(m_entity.base_Name);// 标题
			// Any exception while building the price text is swallowed, so the rest of the form
			// still loads.
			try
			{
				m_textPrice.setText("" + m_entity.price);
			}
			catch (Exception ex)
			{
			}
			// The detailed description and the category id are not filled from the list entity;
			// this detail request fills them.
			FetchFwtserviceId();
		}
	}

	/**
	 * 修改基本信息
	 */
	private void updateCGPatent(ServerListEntity serverListEntity)
	{
		// Checks run in order (image, category, title, detail, price present, price numeric); the
		// first failure shows a toast and returns before any network call. For example, an empty
		// image with a filled price stops at the first check.
		if (TextUtils.isEmpty(serverListEntity.image))
		{
			toast("请选择产品图片！");
			return;
		}
		if (TextUtils.isEmpty(serverListEntity.kindFirst.base_Name))
		{
			toast("请选择服务分类！");
			return;
		}
		if (TextUtils.isEmpty(serverListEntity.base_Name))
		{
			toast("请填写服务简述！");
			return;
		}
		if (TextUtils.isEmpty(serverListEntity.content))
		{
			toast("请填写服务详细信息！");
			return;
		}
		if (TextUtils.isEmpty(serverListEntity.m_szPriceStr))
		{
			toast("请填写可提供价格！");
			return;
		}
		if (!CMTool.isNumber(serverListEntity.m_szPriceStr))
		{
			toast("价格应为数字！");
			return;
		}

		// Both buttons stay unclickable during the request, so a double tap cannot send two
		// submissions; the failure paths turn them back on.
		m_layoutPost.setClickable(false);
		m_layoutSave.setClickable(false);
		// 基本信息
		String provinceStr = StringUtils
				.isEmpty(((MyApplication) getApplication()).m_szLocationProvince) ? "山东省"
				: ((MyApplication) getApplication()).m_szLocationProvince;
		// Like the province, the city comes from the application's stored location, with a fixed
		// default used when that location is empty.
		String cityStr = StringUtils
				.isEmpty(((MyApplication) getApplication()).m_szLocationCity) ? "济宁市"
				: ((MyApplication) getApplication()).m_szLocationCity;

		// The category value fills both category arguments; the session id comes from the
		// application object.
		UtilModel.FetchMap(
				this,
				UtilHttpRequest.getIServerResource().AddService(
						m_Id,
						((MyApplication) getApplication()).m_szSessionId,
						serverListEntity.base_Name, provinceStr, cityStr,
						serverListEntity.content, serverListEntity.kindFirst.base_Name,
						serverListEntity.kindFirst.base_Name, serverListEntity.m_szPriceStr,
						serverListEntity.image, m_publishtype),
				new ResultStringCallBack()
				{
					@Override
					public void onSuccess(Map<String, String> map)
					{
						if (map.get("ret").equals("ok"))
						{
							// A successful save of a new listing opens the list screen with type
							// "2" and CLEAR_TOP; a successful save while editing sets a RESULT_OK
							// intent carrying type "2" instead. Both then close through
							// onBtnCancel.
							if ("-1".equals(m_publishtype))
							{
								m_isChange = true;
								toast("保存成功");
								if (m_entity == null)
								{
									Intent intent2 = new Intent(MyServerIssueServerActivity.this,
											MyServerIssueListActivity.class);
									intent2.putExtra("type", "2");
									intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									jumpActivity(intent2);
								}
								else
								{
									Intent intent2 = new Intent();
									intent2.putExtra("type", "2");
									intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									setResult(RESULT_OK, intent2);
								}
								onBtnCancel();
							}
							else
							{
								// After a publish, m_isChange is set and the screen closes only
								// when the user confirms the review notice.
								new AlertDialog.Builder(MyServerIssueServerActivity.this)
										.setTitle("发布成功")
										.setMessage("您提交的服务我们将在1-2个工作日内审核完成，请耐心等待！")
										.setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface arg0,
																int arg1)
											{
												arg0.dismiss();
												m_isChange = true;
												onBtnCancel();
											}
										}).show();
							}

						}
						else if (map.get("ret").equals("Error") && map.get("error").equals("Auth Error"))
						{
							// On an "Auth Error" the login screen opens with mark "login"; the
							// buttons are left unclickable.
							toast("请重新登录");
							Intent intent = new Intent(MyServerIssueServerActivity.this, LoginActvity.class);
							intent.putExtra("mark", "login");
							jumpActivity(intent);
						}
						else
						{
							// Any other reply counts as a failed submit, and the buttons are
							// turned back on so the user can retry.
							toast("提交失败");
							m_layoutPost.setClickable(true);
							m_layoutSave.setClickable(true);
						}
					}
					@Override
					public void onFailure(String strErrorMsg)
					{
						// A network failure also turns both buttons back on.
						m_layoutPost.setClickable(true);
						m_layoutSave.setClickable(true);
						toast("网络请求异常，请稍后重试！");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// This check runs before the request code is looked at, so a result code of 100 from any
		// child screen opens login and finishes this screen.
		if (resultCode == 100)
		{
			startActivity(new Intent(this, LoginActvity.class));
			finish();
		}
		else
		{
			// 二级分类返回
			if (requestCode == FLAG_CHOOSE_TYPE && resultCode == RESULT_OK)
			{
				if (data != null)
				{
					// The category fields change only when the returned name differs from the
					// shown one, so picking the same category again keeps m_kind1 as it was.
					String szChooseId = data.getStringExtra("type");
					String szChooseName = data.getStringExtra("name");
					if (!StringUtils.getEditText(m_textType).equals(szChooseName))
					{// 类别更新
						m_textType.setText(szChooseName);
						m_kind1 = szChooseId;
						m_kind2 = szChooseId;
					}
				}
			}
			else if (requestCode == FLAG_CHOOSE_DESCRIBE && resultCode == RESULT_OK)
			{// 标准描述;Title
				if (data != null)
				{
					m_textDescribe.setText(data.getStringExtra("SET_TEXT"));
				}
			}
			else if (requestCode == FLAG_CHOOSE_PRICE && resultCode == RESULT_OK)
			{// 价格输入
				if (data != null)
				{
					m_textPrice.setText(data.getStringExtra("SET_TEXT"));
				}
			}
			else if (requestCode == FLAG_CHOOSE_SERVERDESCRIBE && resultCode == RESULT_OK)
			{// 详细描述
				if (data != null)
				{
					m_textServerDescribe.setText(data.getStringExtra("SET_TEXT"));
				}
			}
		}

		// The image results are checked separately from the text results, in the order camera,
		// gallery, crop; the camera and gallery results each feed crop(), and the crop result
		// feeds uploadImage().
		if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK)
		{
			// 调用相机返回
			if (m_capturePath != null && m_capturePath.length() > 0)
			{
				crop(m_capturePath);
			}
		}
		else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
		{
			// 相册读取数据
			String filePath = null;
			// The gallery result is a content Uri, resolved to a file path through the MediaStore
			// DATA column.
			Uri localUri = data.getData();
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(localUri, proj, null,
					null, null);
			// When the query returns no cursor, the Uri's own path is accepted only with an image
			// extension: for example "/x/a.png" passes, while "/x/a.bmp" shows the
			// unsupported-format toast.
			if (cursor == null)
			{
				if (localUri != null)
				{
					String path = localUri.getPath();
					if (path != null
							&& (path.endsWith(".jpg")
							|| path.endsWith(".jpeg")
							|| path.endsWith(".png") || path
							.endsWith(".gif")))
					{
						filePath = path;
					}
					else
					{
						toast("相片格式不支持");
					}
				}
				else
				{
					toast("相片不能选取");
				}
			}
			else
			{
				// An empty cursor means there is no local file for the chosen photo, so nothing is
				// cropped.
				if (cursor.moveToFirst())
				{
					int index = cursor.getColumnIndexOrThrow(proj[0]);
					filePath = cursor.getString(index);
				}
				else
				{
					toast("云相册相片不能选取");
				}
				// The cursor is closed on both branches before cropping starts.
				cursor.close();
			}
			if (filePath != null && !filePath.equals(""))
			{
				crop(filePath);
			}
		}
		else if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK && null != data)
		{// 裁剪后的图片上传
			// Uploads the file the crop screen wrote to m_sdcardTempFile, not the data returned in
			// the intent.
			if (!StringUtils.isEmpty(m_sdcardTempFile))
			{
				uploadImage(m_sdcardTempFile);
			}
		}
	}

	// find the Activity which can do the crop
	private void crop(String imagePath)
	{
		// Sends the image as a file Uri to the external crop action; the crop result is handled
		// only when a non-null data intent comes back.
		Uri uri = Uri.parse("file:///" + imagePath);
		final Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		// A timestamped name keeps each crop from overwriting the previous one.
		m_sdcardTempFile = CMTool.PIC_DIR + "/" + System.currentTimeMillis()
				+ ".jpg";
		intent.putExtra("output", Uri.parse("file:///" + m_sdcardTempFile));
		intent.putExtra("crop", "true");
		
		// The aspect ratio is 227:207 and the output is 227 by 207 pixels, so the uploaded image
		// always has that size.
		intent.putExtra("aspectX", 227);
		intent.putExtra("aspectY", 207);
		intent.putExtra("outputX", 227);
		intent.putExtra("outputY", 207);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CROP_IMAGE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void uploadImage(String filePathStr)
	{
		// 调用webapi上传图片;
		try
		{
			// Compresses the image before uploading; if compression throws, the original crop
			// output is uploaded instead.
			m_filePathStr = FileAccessor.getSmallPicture(filePathStr); // 压缩图片
		}
		catch (Exception ex)
		{
			System.out.println("压缩图片错误：" + ex.toString());
			m_filePathStr = filePathStr;
			ex.printStackTrace();
		}

		// The preview is hidden, the spinner shown and the row made unclickable until one of the
		// callback branches below restores all three.
		m_headerView.setVisibility(View.INVISIBLE);
		m_progressHead.setVisibility(View.VISIBLE);
		m_layoutHeaderViewSet.setClickable(false);

		// The reply map's IsSucess is compared through string concatenation, so either a Boolean
		// true or the string "true" counts as success.
		UploadFileUtil.UploadDotNetImage(m_filePathStr, "fwt", "images/custom", new ResultMapCallBack()
		{
			@Override
			public void onSuccess(Map<String, Object> arg0)
			{
				try
				{
					if ("true".equals("" + arg0.get("IsSucess")))
					{
						// NetFile becomes the remote URL that submission sends, while the preview
						// loads from the local file.
						m_imsgeUrl = "" + arg0.get("NetFile");
						m_headerView.setVisibility(View.VISIBLE);
						m_progressHead.setVisibility(View.GONE);
						m_layoutHeaderViewSet.setClickable(true);
						ImageLoaderUtil.defaultImage(m_headerView, "file:///" + m_filePathStr);
					}
					else
					{
						m_headerView.setVisibility(View.VISIBLE);
						m_progressHead.setVisibility(View.GONE);
						m_layoutHeaderViewSet.setClickable(true);
						// Clearing the URL makes the image check in updateCGPatent block
						// submission until an upload succeeds.
						m_imsgeUrl = "";
						toast("" + arg0.get("ErrorMsg"));
					}
					System.out.println("imsgeUrl:" + m_imsgeUrl);
				}
				catch (Exception ex)
				{
					// An exception while reading the reply restores the image row and shows an
					// upload-failed toast.
					m_headerView.setVisibility(View.VISIBLE);
					m_progressHead.setVisibility(View.GONE);
					m_layoutHeaderViewSet.setClickable(true);
					toast("上传失败");
				}
			}
			@Override
			public void onFailure(String strErrorMsg)
			{
				m_headerView.setVisibility(View.VISIBLE);
				m_progressHead.setVisibility(View.INVISIBLE);
				m_layoutHeaderViewSet.setClickable(true);
				toast("上传失败");
			}
		});
	}

	protected void getImageFromCamera()
	{
		// Requires mounted external storage; it creates PIC_DIR if needed so the camera can write
		// the photo there.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			File file = new File(CMTool.PIC_DIR);
			if (!file.exists())
			{
				file.mkdirs();
			}

			// The path is stored before launching, because the camera result is matched back to
			// this file.
			m_capturePath = CMTool.PIC_DIR + "/" + System.currentTimeMillis()
					+ ".jpg";
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(m_capturePath)));
			// 质量相关，取值0-1
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

			startActivityForResult(getImageByCamera, RESULT_CAMERA_IMAGE);
		}
		else
		{
			toast("请确认已经插入SD卡");
		}
	}

	@Override
	public int getMainLayout()
	{
		// The layout that defines every view looked up in initViews.
		return R.layout.activity_server_issue_server;
	}

	@Override
	public void onBtnCancel()
	{
		// Reports RESULT_OK only when an existing listing was submitted in this session, and then
		// always runs the base cancel.
		if (!StringUtils.isEmpty(m_Id))
		{
			if (m_isChange)
			{
				setResult(RESULT_OK, new Intent());
			}
		}
		super.onBtnCancel();
	}

	/**
	 *
	 *        浏览：获取服务详细内容
	 */
	public void FetchFwtserviceId()
	{

		// Uses m_entity.base_Id, so it must run only when editing; loadData calls it only in that
		// case.
		UtilModel.FetchObject(this, UtilHttpRequest.getIServerResource().FetchFwtserviceId(m_entity.base_Id,
				((MyApplication) getApplication()).m_szSessionId), new ResultObjectCallBack()
		{
			@Override
			public void onSuccess(Object arg0)
			{
				updateSuccessView();

				// The detail reply supplies the category id for both category fields and the
				// detailed description text.
				ServerListEntity item = (ServerListEntity)arg0;
				m_kind1 = item.kindFirst.base_Id;
				m_kind2 = item.kindFirst.base_Id;
				m_textServerDescribe.setText(item.content);
			}

			@Override
			public void onFailure(String arg0)
			{
				// Only an error equal to Cmd.HttpResultEmpty shows a toast; any other failure
				// leaves the form as loadData filled it.
				if (arg0 != null && arg0.equals(String.valueOf(Cmd.HttpResultEmpty)))
				{
					toast("获取失败");
				}
			}
		});
	}
}
