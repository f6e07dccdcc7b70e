/*
 * Shows one subscription option, an ImsNewsAlert passed in through the fragment arguments, as a
 * card with its place and department, up to six tag labels and a subscribe button. onCreateView
 * builds the view, and onViewCreated then wires the button. The button sends an add-subscription
 * request only when the item is not yet subscribed and no request is pending. The server's ret
 * value picks one of three modal dialogs or a failure toast; the success and limit dialogs close
 * the hosting activity, and only the success path sets RESULT_OK first. The host must be a
 * BaseActivity whose application is MyApplication, because both are cast without checks.
 */
package cn.jalvira.activity.homePage.jnsubscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class SubscribeItemFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView; the click handler and the request builder use it
     * afterwards.
     */
    private ImsNewsAlert m_imsNewsAlert;
    private BaseActivity m_context;
    private MyApplication m_application;
    /**
     * True while an add request is in flight, so further taps send nothing; both callbacks reset
     * it whatever the outcome.
     */
    private boolean m_isClicked=false;

    /**
     * setTagText fills the six tag slots; m_tvSubscribe serves as both the status label and the
     * button.
     */
    private TextView m_tvName, m_tv1, m_tv2, m_tv3, m_tv4, m_tv5, m_tv6, m_tvSubscribe;

    public static final String ITEM = "item";

    /**
     * Fragments must be built here, because onCreateView reads the item back from the ITEM
     * argument and would find no arguments otherwise.
     */
    public static Fragment create(ImsNewsAlert imsNewsAlert) {
        SubscribeItemFragment fragment = new SubscribeItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ITEM, imsNewsAlert);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = (BaseActivity) getActivity();
        m_application = (MyApplication) m_context.getApplication();
        View v = inflater.inflate(R.layout.fragment_subscribe_item, container, false);
        m_tvName = (TextView) v.findViewById(R.id.tv_name);
        m_tv1 = (TextView) v.findViewById(R.id.tv_1);
        m_tv2 = (TextView) v.findViewById(R.id.tv_2);
        m_tv3 = (TextView) v.findViewById(R.id.tv_3);
        m_tv4 = (TextView) v.findViewById(R.id.tv_4);
        m_tv5 = (TextView) v.findViewById(R.id.tv_5);
        m_tv6 = (TextView) v.findViewById(R.id.tv_6);
        m_tvSubscribe = (TextView) v.findViewById(R.id.tv_subscribe);
        m_imsNewsAlert = (ImsNewsAlert) getArguments().getParcelable(ITEM);
        // With no tags, the six slots keep whatever text and background the layout gives them.
        if (!StringUtils.isEmpty(m_imsNewsAlert.tags)) {
            setTagText(m_imsNewsAlert.tags);
        }
        m_tvName.setText(m_imsNewsAlert.m_strPlace + "\n" + m_imsNewsAlert.m_strDepartment);
        // Only nSubscribe equal to 1 counts as subscribed; any other value leaves the button
        // active.
        if (m_imsNewsAlert.nSubscribe == 1) {
            m_tvSubscribe.setText("已订阅");
            m_tvSubscribe.setClickable(false);
        } else {
            m_tvSubscribe.setText("订阅");
            m_tvSubscribe.setClickable(true);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //订阅
        m_tvSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_imsNewsAlert.nSubscribe == 1) {
                    m_tvSubscribe.setText("已订阅");
                } else {
                    if (!m_isClicked) {
                        AddNewsAlertNew(m_imsNewsAlert);
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; the request sends the session ID with the
     * item's type, place, department, province, city and district.
     */
    public void AddNewsAlertNew(final ImsNewsAlert m_imsNewsAlert) {
        // Set before the call is made, so a second tap during the round trip is ignored.
        m_isClicked = true;
        Call<Object> call = UtilHttpRequest
                .getINewsResources().AddNewsAlertNew(m_application.m_szSessionId,
                        m_imsNewsAlert.m_strType, m_imsNewsAlert.m_strPlace, m_imsNewsAlert.m_strDepartment, m_imsNewsAlert.m_strProvince, m_imsNewsAlert.m_strCity, m_imsNewsAlert.m_strDistrict);
        UtilModel.FetchMap(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // The ret value chooses the reaction: ok shows the success dialog, exist shows the
                // duplicate notice, and Error with error text Count Error shows the limit notice.
                // Any other ret value shows a failure toast, while an Error with other error text
                // shows nothing.
                String ret = map.get("ret");
                if (ret.equals("ok")) {
                    SubScribeAlertDialog();
                } else if (ret.equals("exist")) {
                    UNSubScribeAlertDialog();
                } else if (ret.equals("Error")) {
                    String eerr = map.get("error");
                    if (eerr.equals("Count Error")) {
                        MostSubScribeAlertDialog();
                    }
                } else {
                    CMTool.toast("订阅失败");
                }
                // Cleared after every ret branch, so the button works again, including after the
                // duplicate notice.
                m_isClicked = false;
            }

            @Override
            public void onFailure(String e) {
                // A failed request also frees the button, so the user can retry.
                m_isClicked = false;
                CMTool.toast("订阅失败");
            }
        });
    }

    /**
     * Confirming hands RESULT_OK to the caller, closes the hosting activity and plays the
     * left-to-right exit animation.
     */
    public void SubScribeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("成功添加订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_context.setResult(Activity.RESULT_OK);
                m_context.finish();
                m_context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

            }
        });
        // Not cancelable, so back and outside taps do nothing and the activity closes only through
        // the button.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Shown when the server reports that the same subscription already exists; its button only
     * dismisses, and the activity stays open.
     */
    public void UNSubScribeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Shown for the Count Error reply; confirming closes the activity without setting RESULT_OK
     * here.
     */
    public void MostSubScribeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("最多可以订阅" + "10" + "条");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                m_context.finish();
                m_context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }


    /**
     * Splits on commas and maps the tags onto the six slots; a slot past the tag count gets
     * background 0, which removes the gray shape. Three or four tags skip slot 3: "a,b,c" puts a
     * in slot 1, b in slot 2 and c in slot 4, and "a,b,c,d" also puts d in slot 5.
     */
    private void setTagText(String tags) {
        String[] split = tags.split(",");
        switch (split.length) {
            case 1:
                m_tv1.setText(split[0]);
                m_tv1.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv2.setBackgroundResource(0);
                m_tv3.setBackgroundResource(0);
                m_tv4.setBackgroundResource(0);
                m_tv5.setBackgroundResource(0);
                m_tv6.setBackgroundResource(0);
                break;
            case 2:
                m_tv1.setText(split[0]);
                m_tv2.setText(split[1]);
                m_tv1.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv2.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv3.setBackgroundResource(0);
                m_tv4.setBackgroundResource(0);
                m_tv5.setBackgroundResource(0);
                m_tv6.setBackgroundResource(0);
                break;
            case 3:
                m_tv1.setText(split[0]);
                m_tv2.setText(split[1]);
                m_tv4.setText(split[2]);
                m_tv1.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv2.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv3.setBackgroundResource(0);
                m_tv4.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv5.setBackgroundResource(0);
                m_tv6.setBackgroundResource(0);
                break;
            case 4:
                m_tv1.setText(split[0]);
                m_tv2.setText(split[1]);
                m_tv4.setText(split[2]);
                m_tv5.setText(split[3]);
                m_tv1.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv2.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv3.setBackgroundResource(0);
                m_tv4.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv5.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv6.setBackgroundResource(0);
                break;
            case 5:
                m_tv1.setText(split[0]);
                m_tv2.setText(split[1]);
                m_tv3.setText(split[2]);
                m_tv4.setText(split[3]);
                m_tv5.setText(split[4]);
                m_tv1.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv2.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv3.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv4.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv5.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv6.setBackgroundResource(0);
                break;
            case 6:
                m_tv1.setText(split[0]);
                m_tv2.setText(split[1]);
                m_tv3.setText(split[2]);
                m_tv4.setText(split[3]);
                m_tv5.setText(split[4]);
                m_tv6.setText(split[5]);
                m_tv1.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv2.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv3.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv4.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv5.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv6.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                break;
            // More than six tags, for example seven, fill all six slots, and the rest are not
            // shown.
            default:
                m_tv1.setText(split[0]);
                m_tv2.setText(split[1]);
                m_tv3.setText(split[2]);
                m_tv4.setText(split[3]);
                m_tv5.setText(split[4]);
                m_tv6.setText(split[5]);
                m_tv1.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv2.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv3.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv4.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv5.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                m_tv6.setBackgroundResource(R.drawable.shape_corner_gray_bg);
        }
    }

}
