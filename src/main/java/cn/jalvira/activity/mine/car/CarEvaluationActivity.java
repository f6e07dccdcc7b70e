/*
 * Collects an answer for each of twenty rating items plus three free-text boxes and saves them as
 * a CarFeedback XML document through CarMgr.AddCarFeedback. Each item has a pair of check boxes,
 * one in m_data and one in m_dataNo, whose listeners keep m_select[i] at -1 (none checked), 1
 * (m_data box) or 0 (m_dataNo box) and uncheck the partner. The submit action refuses while any
 * item is -1, asks for confirmation, disables the button and saves on a worker thread. The worker
 * posts its outcome to handler on the main thread, which either shows a closing dialog or
 * re-enables the button. Driver, plan ID and appraiser come from the starting intent.
 */
package cn.jalvira.activity.mine.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.impl.CarMgr;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CarEvaluationActivity extends BaseActivity {
	
	private List<CheckBox> m_data;
	private List<CheckBox> m_dataNo;
	/**
	 * Index i pairs m_data.get(i) with m_dataNo.get(i); the twenty slots match the twenty boxes in
	 * each list, and all start at -1 so nothing counts as answered.
	 */
	private int[] m_select = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	private EditText m_complaints;
	private EditText m_praise;
	private EditText m_opinion;
	private String m_szDriver;
	private String m_szPlanID;
	private String m_szCFFAppraiser;
	/**
	 * Holds the XML produced by produceXml at confirmation time; the worker thread checks its
	 * length and then sends it.
	 */
	private String m_szFeedBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_car_evaluation;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setData();
		setTitle("用车评价");
		setShowRight1(true);
		setTvRight1("提交");
	}

	@Override
	public void action_Right1(View view) {
		// Any single -1 entry blocks submission with a toast, so the dialog only appears once all
		// twenty items have an answer.
		for (int i = 0; i < m_select.length; i++) {
			if (m_select[i] == -1) {
				toast("请填写完整");
				return;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(CarEvaluationActivity.this);
		builder.setMessage("确认提交？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Disabling the submit text stops a second save while the worker runs;
						// only the failure branch in handler turns it back on.
						m_textRight1.setEnabled(false);
						m_szFeedBack = produceXml().toString();
						System.out.println(m_szFeedBack);

						// The save runs on its own thread and reports back through handler,
						// because the dialog and toast must be shown on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean b = false;
								String str = "评价保存时发生错误";
								// An empty plan ID or empty XML skips the save, and the default
								// error text is reported with b left false.
								if (m_szPlanID.length() > 0 && m_szFeedBack.length() > 0) {
									b = CarMgr.AddCarFeedback(m_szPlanID, m_szFeedBack);
									if (b) {
										str = "评价已保存";
									}
								}
								// The outcome travels twice: the success flag in the Bundle under
								// "b" and the text to show in obj, tagged what == 1.
								Message message = Message.obtain();
								Bundle mData = new Bundle();
								mData.putBoolean("b", b);
								message.setData(mData);

								message.what = 1;
								message.obj = str;
								handler.sendMessage(message);
							}
						}).start();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void initVariables() {
		// Defaults are assigned before the extras are read so the fields hold a value even if the
		// reads throw.
		m_szDriver = "";
		m_szPlanID = "";
		m_szCFFAppraiser = "";
		try {
			m_szDriver = getIntent().getStringExtra("Driver");
			m_szPlanID = getIntent().getStringExtra("ulPlanID");
			m_szCFFAppraiser = getIntent().getStringExtra("CFFAppraiser");
		} catch (Exception e) {
		}
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	/**
	 * Created as a field during construction, on the main thread, so handleMessage runs there and
	 * can touch views and dialogs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Success shows a non-cancelable dialog whose button closes the screen; failure
				// shows the message as a toast and leaves the form open for another try.
				if (msg.getData().getBoolean("b")) {
					// A success that arrives after the user has left the screen shows no dialog.
					if (isFinishing()) return;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CarEvaluationActivity.this);
					builder.setMessage(msg.obj.toString());
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
									overridePendingTransition(
											R.anim.in_from_left,
											R.anim.out_to_right);
								}
							});
					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					toast(msg.obj.toString());
					CarEvaluationActivity.this.m_textRight1.setEnabled(true);
				}
			}
		}
	};

	private void setData() {
		// The boxes are added in descending ID order, so index 0 is CheckBox20 and CheckBox20_1
		// and is written out as m_qqResult, while index 19 is CheckBox01.
		m_data = new ArrayList<CheckBox>();
		m_data.add((CheckBox) findViewById(R.id.CheckBox20));
		m_data.add((CheckBox) findViewById(R.id.CheckBox19));
		m_data.add((CheckBox) findViewById(R.id.CheckBox18));
		m_data.add((CheckBox) findViewById(R.id.CheckBox17));
		m_data.add((CheckBox) findViewById(R.id.CheckBox16));
		m_data.add((CheckBox) findViewById(R.id.CheckBox15));
		m_data.add((CheckBox) findViewById(R.id.CheckBox14));
		m_data.add((CheckBox) findViewById(R.id.CheckBox13));
		m_data.add((CheckBox) findViewById(R.id.CheckBox12));
		m_data.add((CheckBox) findViewById(R.id.CheckBox11));
		m_data.add((CheckBox) findViewById(R.id.CheckBox10));
		m_data.add((CheckBox) findViewById(R.id.CheckBox09));
		m_data.add((CheckBox) findViewById(R.id.CheckBox08));
		m_data.add((CheckBox) findViewById(R.id.CheckBox07));
		m_data.add((CheckBox) findViewById(R.id.CheckBox06));
		m_data.add((CheckBox) findViewById(R.id.CheckBox05));
		m_data.add((CheckBox) findViewById(R.id.CheckBox04));
		m_data.add((CheckBox) findViewById(R.id.CheckBox03));
		m_data.add((CheckBox) findViewById(R.id.CheckBox02));
		m_data.add((CheckBox) findViewById(R.id.CheckBox01));
		m_dataNo = new ArrayList<CheckBox>();
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox20_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox19_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox18_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox17_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox16_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox15_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox14_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox13_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox12_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox11_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox10_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox09_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox08_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox07_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox06_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox05_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox04_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox03_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox02_1));
		m_dataNo.add((CheckBox) findViewById(R.id.CheckBox01_1));
		
		for (int i = 0; i < m_data.size(); i++) {
			final int j = i;
			m_data.get(i).setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// setChecked on the partner must come before the assignment: with
							// state 0, checking the m_data box unchecks the m_dataNo box, whose
							// listener sees 0 and sets -1, and then this line overwrites it with
							// 1.
							if (m_select[j] == 0) {
								m_dataNo.get(j).setChecked(!isChecked);
								m_select[j] = 1;
							} else if (m_select[j] == -1) {
								m_select[j] = 1;
							} else if (m_select[j] == 1) {
								m_select[j] = -1;
							}
						}
					});
		}

		for (int i = 0; i < m_dataNo.size(); i++) {
			final int j = i;
			m_dataNo.get(i).setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Same pairing as above with the roles swapped: state 1 unchecks the
							// m_data box, whose nested callback sets -1 before this listener
							// stores 0.
							if (m_select[j] == 1) {
								m_data.get(j).setChecked(!isChecked);
								m_select[j] = 0;
							} else if (m_select[j] == -1) {
								m_select[j] = 0;
							} else if (m_select[j] == 0) {
								m_select[j] = -1;
							}
						}
					});
		}

		m_complaints = (EditText) findViewById(R.id.editText1);
		m_praise = (EditText) findViewById(R.id.editText2);
		m_opinion = (EditText) findViewById(R.id.editText3);
	}

	/**
	 * The tags follow m_select from index 0 to 19 and then the three text boxes, so moving a tag
	 * changes which item each value is reported under.
	 */
	private String produceXml() {
		StringWriter writer = new StringWriter();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(writer);
			// The name gb2312 only goes into the XML declaration; the serializer writes to a
			// StringWriter, so the result is a Java String and no bytes are encoded here, and the
			// null standalone value leaves that attribute out.
			serializer.startDocument("gb2312", null);
			serializer.startTag(null, "CarFeedback");
			{
				serializer.startTag(null, "Node");
				serializer.attribute(null, "Driver", m_szDriver);
				serializer.attribute(null, "ulPlanID", m_szPlanID);
				serializer.attribute(null, "CFFAppraiser", m_szCFFAppraiser);

				serializer.startTag(null, "m_qqResult");
				serializer.text("" + m_select[0]);
				serializer.endTag(null, "m_qqResult");

				serializer.startTag(null, "m_zjResult");
				serializer.text("" + m_select[1]);
				serializer.endTag(null, "m_zjResult");

				serializer.startTag(null, "m_wasResult");
				serializer.text("" + m_select[2]);
				serializer.endTag(null, "m_wasResult");

				serializer.startTag(null, "m_jyResult");
				serializer.text("" + m_select[3]);
				serializer.endTag(null, "m_jyResult");

				serializer.startTag(null, "m_dhResult");
				serializer.text("" + m_select[4]);
				serializer.endTag(null, "m_dhResult");

				serializer.startTag(null, "m_jasResult");
				serializer.text("" + m_select[5]);
				serializer.endTag(null, "m_jasResult");

				serializer.startTag(null, "m_helpResult");
				serializer.text("" + m_select[6]);
				serializer.endTag(null, "m_helpResult");

				serializer.startTag(null, "m_ascfResult");
				serializer.text("" + m_select[7]);
				serializer.endTag(null, "m_ascfResult");

				serializer.startTag(null, "m_wxjcResult");
				serializer.text("" + m_select[8]);
				serializer.endTag(null, "m_wxjcResult");

				serializer.startTag(null, "m_tqljResult");
				serializer.text("" + m_select[9]);
				serializer.endTag(null, "m_tqljResult");

				serializer.startTag(null, "m_dwsjResult");
				serializer.text("" + m_select[10]);
				serializer.endTag(null, "m_dwsjResult");

				serializer.startTag(null, "m_trjsResult");
				serializer.text("" + m_select[11]);
				serializer.endTag(null, "m_trjsResult");

				serializer.startTag(null, "m_slzsResult");
				serializer.text("" + m_select[12]);
				serializer.endTag(null, "m_slzsResult");

				serializer.startTag(null, "m_cnxyResult");
				serializer.text("" + m_select[13]);
				serializer.endTag(null, "m_cnxyResult");

				serializer.startTag(null, "m_cndsResult");
				serializer.text("" + m_select[14]);
				serializer.endTag(null, "m_cndsResult");

				serializer.startTag(null, "m_ysclResult");
				serializer.text("" + m_select[15]);
				serializer.endTag(null, "m_ysclResult");
				
				serializer.startTag(null, "m_tcdwResult");
				serializer.text("" + m_select[16]);
				serializer.endTag(null, "m_tcdwResult");

				serializer.startTag(null, "m_zzzsResult");
				serializer.text("" + m_select[17]);
				serializer.endTag(null, "m_zzzsResult");

				serializer.startTag(null, "m_wjdhResult");
				serializer.text("" + m_select[18]);
				serializer.endTag(null, "m_wjdhResult");

				serializer.startTag(null, "m_wmlmResult");
				serializer.text("" + m_select[19]);
				serializer.endTag(null, "m_wmlmResult");

				
				serializer.startTag(null, "m_tousu");
				serializer.text(m_complaints.getText().toString());
				serializer.endTag(null, "m_tousu");

				serializer.startTag(null, "m_biaoyang");
				serializer.text(m_praise.getText().toString());
				serializer.endTag(null, "m_biaoyang");

				serializer.startTag(null, "m_qita");
				serializer.text(m_opinion.getText().toString());
				serializer.endTag(null, "m_qita");

				serializer.endTag(null, "Node");
			}
			serializer.endTag(null, "CarFeedback");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	
}
