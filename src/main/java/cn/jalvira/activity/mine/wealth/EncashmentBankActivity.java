/*
 * Collects the bank, card holder, card number and mobile number for a withdrawal, validates them
 * and submits the request along with the amount and the balance left after it. On a reply of "ok",
 * it finishes the amount screen through EncashmentActivity.m_instance and posts a MyWealth holding
 * the remaining balance on the default EventBus. It then opens EncashmentSuccessActivity and
 * finishes itself. The bank is picked from a popup list filled from CMTool.getBankList; the popup
 * is built on the first tap and reused afterwards.
 */
package cn.jalvira.activity.mine.wealth;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.MyWealth;
import cn.jalvira.utils.CMTool;
import cn.jalvira.viewModel.UtilModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 填写银行卡信息
 *
 *          1.选择银行
 *          2.填写银行卡信息
 *          3.跳转到下一步
 * */
public class EncashmentBankActivity extends BaseActivity {

    private Button                      m_enchashmentNextBtn;
    private RelativeLayout              m_layoutSelectBank;
    private TextView                    m_textSelectBank;
    private EditText                    m_editBankAccount;
    private EditText                    m_editBankNumber;
    private EditText                    m_editMobile;

    private PopupWindow                 m_popupBank;
    private MyAdapter                   m_adapterBank;

    private double                      m_dMyMoney;
    private double                      m_dEncashmentMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_encashment_bank;
    }

    @Override
    protected void initVariables() {
        m_dMyMoney = getIntent().getDoubleExtra("mymoney", 0);
        m_dEncashmentMoney = getIntent().getDoubleExtra("encashmentmoney", 0);
        // The remaining balance is computed with BigDecimal built from the doubles' decimal
        // strings. For 0.3 minus 0.1, plain double arithmetic gives 0.19999999999999998, while
        // this gives 0.2.
        m_dMyMoney = BigDecimal.valueOf(m_dMyMoney).subtract(BigDecimal.valueOf(m_dEncashmentMoney)).doubleValue();

        //银行适配器
        m_adapterBank = new MyAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("填写银行卡信息");
        m_enchashmentNextBtn   = (Button)findViewById(R.id.enchashment_next_btn);
        m_layoutSelectBank     = (RelativeLayout)findViewById(R.id.layout_select_bank);
        m_textSelectBank       = (TextView)findViewById(R.id.text_select_bank);
        m_editBankAccount      = (EditText)findViewById(R.id.edit_bank_account);
        m_editBankNumber       = (EditText)findViewById(R.id.edit_bank_number);
        m_editMobile           = (EditText)findViewById(R.id.edit_moblie);

        m_enchashmentNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szBankName    = m_textSelectBank.getText().toString().trim();
                String szBankAccount = m_editBankAccount.getText().toString().trim();
                String szBankNumber  = m_editBankNumber.getText().toString().trim();
                String szMobile      = m_editMobile.getText().toString().trim();

                // If the label still reads the placeholder "请选择", no bank has been picked, because
                // picking replaces the label text.
                if(szBankName.equals("请选择")){
                    toast("银行卡类型不能为空，请输入。。");
                    return;
                }

                if(szBankAccount.equals("")){
                    toast("持卡人姓名不能为空，请输入。。");
                    return;
                }

                if(szBankNumber.equals("")){
                    toast("银行卡号不能为空，请输入。。");
                    return;
                }

                // Only a minimum length of 16 characters is enforced on the card number.
                if(szBankNumber.length()<16){
                    toast("银行卡号不能少于16位，请确认卡号是否正确。");
                    return;
                }

                if(szMobile.equals("")){
                    toast("手机号码不能为空，请输入。。");
                    return;
                }

                // The format check is left to CMTool.getIsMobile.
                boolean isFlag = CMTool.getIsMobile(szMobile);
                if(!isFlag){
                    toast("手机号码格式不正确，请输入。。");
                    return;
                }

                String remark = "Android客户端提现记录";

                MyApplication application = (MyApplication)getApplication();
                // Sends the remaining balance computed in initVariables, not the original balance.
                AddEncashmentInfo(application.m_szSessionId, m_dEncashmentMoney, szBankAccount, szBankNumber, szBankName, szMobile, m_dMyMoney, remark);
            }
        });

        m_layoutSelectBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its list are created once. setBank loads the bank list at that
                // point and resets the highlight to the first entry.
                if(m_popupBank == null){
                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupBank = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // A background is set so the popup can be closed by touching outside it.
                    m_popupBank.setBackgroundDrawable(new BitmapDrawable());
                    m_popupBank.setOutsideTouchable(true);
                    m_popupBank.setAnimationStyle(R.style.popup_style);

                    ListView listview = (ListView)view.findViewById(R.id.list_options);
                    m_adapterBank.setBank();
                    listview.setAdapter(m_adapterBank);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped row is highlighted even when its text is empty, but only
                            // non-empty text replaces the label.
                            m_adapterBank.setSelectedPos(position);
                            String szBank = (String)m_adapterBank.getItem(position);
                            if(!szBank.equals("")){
                                m_textSelectBank.setText(szBank);
                            }

                            m_popupBank.dismiss();
                        }
                    });
                }

                // Tapping the bank row toggles the popup. It is shown centred on m_layoutTitle.
                if(m_popupBank.isShowing()){
                    m_popupBank.dismiss();
                }else{
                    m_popupBank.setFocusable(true);
                    m_popupBank.showAtLocation(m_layoutTitle, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void AddEncashmentInfo(String szSessionID, final double dEncashmentMoney, String szAccountName, String szBankNumber, String szBankName, String szPhoneNumber, final double dMyMoney, String szRemark)
    {
        // Amounts are sent as Java's double-to-string form, so 50 becomes "50.0".
        UtilModel.FetchMap(this, UtilHttpRequest.getIMyWealth().AddEncashmentInfo(szSessionID, "" + dEncashmentMoney, "" + dMyMoney, szRemark, szAccountName, szBankNumber, szBankName, szPhoneNumber), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> stringMap) {
                String ret = stringMap.get("ret");
                // Only a "ret" value of exactly "ok" counts as success; any other value shows the
                // failure toast.
                if ( ret.equals("ok") ) {
                    // Closes the amount screen still in the back stack and clears the static
                    // reference so the finished activity is not held.
                    if(EncashmentActivity.m_instance != null){
                        EncashmentActivity.m_instance.finish();
                        EncashmentActivity.m_instance = null;
                    }

                    MyWealth wealth = new MyWealth();
                    wealth.wealth = dMyMoney;
                    // Subscribers to MyWealth receive the balance that remains after this
                    // withdrawal.
                    EventBus.getDefault().post(wealth);

                    Intent intent = new Intent(EncashmentBankActivity.this, EncashmentSuccessActivity.class);
                    startActivity(intent);
                    EncashmentBankActivity.this.finish();
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else{
                    toast("提现失败！请稍后重试");

                }
            }
            @Override
            public void onFailure(String errorMes) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the reverse of the forward slide animation, and then still passes the
        // key to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

        return super.onKeyDown(keyCode, event);
    }

    private class MyAdapter extends BaseAdapter {
        private List<String>  listBank;
        /**
         * Index of the highlighted row; it starts at 0, so the first bank is highlighted until
         * another is tapped.
         */
        private int             nSelectedPos = 0;

        public void setBank(){
            listBank = CMTool.getBankList();
            nSelectedPos = 0;
        }

        public void setSelectedPos(int pos){
            nSelectedPos = pos;
        }

        @Override
        public int getCount() {
            // Reports zero rows until setBank has loaded the list.
            return listBank==null?0: listBank.size();
        }

        @Override
        public Object getItem(int position) {
            return listBank.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so the TextView lookup
            // only runs for newly inflated rows.
            if(view==null){
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.textBank = (TextView)view.findViewById(R.id.text_place);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            holder.textBank.setText(listBank.get(position));
            // Both branches set the background and text colour, so a recycled row never keeps the
            // previous row's highlight.
            if(position == nSelectedPos){
                holder.textBank.setBackgroundResource(R.color.red);
                holder.textBank.setTextColor(getResources().getColor(R.color.white));
            }else{
                holder.textBank.setBackgroundResource(R.color.white);
                holder.textBank.setTextColor(getResources().getColor(R.color.tvc3));
            }

            return view;
        }

        public final class ViewHolder{
            public TextView textBank;
        }
    }
}
