/*
 * Collects a feedback message and a mobile number, checks them on submit, and sends them through
 * UtilHttpRequest and UtilModel.FetchMap along with the chosen product category and the session
 * id. The category is picked from a PopupWindow list backed by MyOptionsAdapter. The adapter's
 * selected position and the m_textProduct label are always updated together, and the label's text
 * is what gets submitted. BaseActivity drives the lifecycle: initViews wires the views and
 * listeners, and loadData only marks the page as loaded. A successful reply shows a dialog that
 * cannot be cancelled, and its button closes the page.
 */
package cn.jalvira.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

/**
 * 意见反馈页
 */
public class FeedbackActivity extends BaseActivity {
    private EditText m_editFeedback;
    private EditText m_editPhone;
    private RelativeLayout m_layoutProduct;
    private TextView m_textProduct;
    private Button m_btnSubmit;

    /**
     * Fixed category labels; the adapter's selected position and the popup's item positions are
     * both indices into this array, so its order matters.
     */
    private String[] m_szProducts = {"网站平台", "PC客户端", "Android客户端", "IPhone客户端"};
    private MyOptionsAdapter m_adapterProduct;
    /**
     * Created on the first tap of m_layoutProduct and reused on every later tap.
     */
    private PopupWindow m_popupProduct;

    @Override
    protected void initVariables() {

    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("意见反馈");

        m_btnSubmit = (Button) findViewById(R.id.btn_submit);
        m_editFeedback = (EditText) findViewById(R.id.edit_feedback);
        m_editPhone = (EditText) findViewById(R.id.edit_email);
        m_layoutProduct = (RelativeLayout) findViewById(R.id.layout_product);
        m_textProduct = (TextView) findViewById(R.id.text_product);

        // The default category is index 2. The adapter highlight and the visible label must be set
        // to the same index, because the label text, not the index, is what the submit handler
        // sends.
        m_adapterProduct = new MyOptionsAdapter(m_szProducts);
        m_adapterProduct.setSelectedPos(2);
        m_textProduct.setText(m_szProducts[2]);

        //提交反馈
        m_btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String szFeedback = m_editFeedback.getText().toString();
                String szPhone = m_editPhone.getText().toString();
                // The product value is read from the label text, so whatever was last written into
                // m_textProduct is what gets sent.
                String szProduct = m_textProduct.getText().toString();

                // Checks run in this order and stop at the first failure with a toast: empty text,
                // fewer than 11 characters (a 10-character message is rejected, an 11-character
                // one passes), empty number, then the CMTool mobile-format check.
                if (StringUtils.isEmpty(szFeedback)) {
                    toast("请正确填写您的反馈意见");
                    return;
                }

                if (szFeedback.length() < 11) {
                    toast("反馈意见不能少于11个字");
                    return;
                }

                if (StringUtils.isEmpty(szPhone)) {
                    toast("请填写您的手机号");
                    return;
                }

                if (!CMTool.getIsMobile(szPhone)) {
                    toast("请填写正确格式的手机号");
                    return;
                }

                MyApplication app = (MyApplication) getApplication();
                // The platform is sent as the fixed string android. The session id is read from
                // the static MyApplication field at the moment of the tap.
                Call<Object> call = UtilHttpRequest.getIHomeResource().AddFeedback(MyApplication.m_szSessionId, szProduct, szFeedback, szPhone, "android");
                UtilModel.FetchMap(FeedbackActivity.this, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        // Any exception while reading the reply, such as data.get returning null
                        // for a missing ret key, produces the same failure toast as a reply whose
                        // ret is not OK.
                        try {
                            if (data.get("ret").equals("OK")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                                builder.setMessage("您的反馈意见已提交\n谢谢！");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        finish();
                                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                    }
                                });
                                // The dialog cannot be cancelled, so the confirm button is the
                                // only way out; it finishes the page with the left/right slide
                                // transition.
                                builder.setCancelable(false);
                                builder.create();
                                builder.show();
                            } else {
                                toast("提交失败，请稍候重试！");
                            }
                        } catch (Exception ex) {
                            toast("提交失败，请稍候重试！");
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {

                    }
                });

            }
        });

        //选择产品分类
        m_layoutProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built only once. Its list uses the shared m_adapterProduct, so the
                // highlighted row persists between openings.
                if (m_popupProduct == null) {
                    View viewProduct = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

                    m_popupProduct = new PopupWindow(viewProduct, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The background drawable is set together with outside-touchable so that a
                    // touch outside the popup dismisses it.
                    m_popupProduct.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProduct.setOutsideTouchable(true);
                    m_popupProduct.setAnimationStyle(R.style.popup_style);

                    ListView listLevel = (ListView) viewProduct.findViewById(R.id.list_options);
                    listLevel.setAdapter(m_adapterProduct);
                    listLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int nPos, long id) {
                            // Highlight and submitted label are both taken from the same nPos
                            // before the popup closes, keeping them in step.
                            m_adapterProduct.setSelectedPos(nPos);
                            m_textProduct.setText(m_szProducts[nPos]);
                            m_popupProduct.dismiss();
                        }
                    });
                }

                // Tapping the category row toggles the popup: a tap while it is open closes it,
                // otherwise it opens centred over the window's decor view.
                if (m_popupProduct.isShowing()) {
                    m_popupProduct.dismiss();
                } else {
                    m_popupProduct.setFocusable(true);
                    m_popupProduct.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_feedback;
    }

    /**
     * String-array adapter that highlights one row: the row at m_nSelectedPos gets the gray
     * background and all others get white. getItemId returns the position itself.
     */
    private class MyOptionsAdapter extends BaseAdapter {
        private String[] m_array;
        private int m_nSelectedPos = 0;

        public MyOptionsAdapter(String[] array) {
            m_array = array;
        }

        public void setSelectedPos(int pos) {
            m_nSelectedPos = pos;
        }

        public int getCount() {
            return m_array.length;
        }

        public Object getItem(int nPos) {
            return m_array[nPos];
        }

        public long getItemId(int nPos) {
            return nPos;
        }

        /**
         * A row is inflated only when view is null, and its TextView is cached in a ViewHolder
         * stored as the tag. The background is set on every call in both branches, so a recycled
         * row never keeps an old highlight.
         */
        public View getView(int nPos, View view, ViewGroup group) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.m_textPlace = (TextView) view.findViewById(R.id.text_place);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.m_textPlace.setText(m_array[nPos]);
            if (nPos == m_nSelectedPos) {
                holder.m_textPlace.setBackgroundColor(getResources().getColor(R.color.gray));
            } else {
                holder.m_textPlace.setBackgroundColor(getResources().getColor(R.color.white));
            }

            return view;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }
    }
}
