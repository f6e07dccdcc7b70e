/*
 * Base fragment that builds its whole view in onCreate from base_activity, with a title bar hidden
 * by init, a main area holding the getMainLayout layout, and loading and loading-error prompts.
 * onCreateView only returns that prebuilt view. After building it, onCreate runs init,
 * initVariables, initViews and loadData in order and registers on the default EventBus. onDestroy
 * unregisters and cancels calls added through addRequrst. onActivityResult routes results by the
 * high 16 bits of the request code to a child fragment and its whole subtree.
 */
package cn.jalvira.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.utils.CMTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment {
    protected View m_contentView;       // 主界面
    public LayoutInflater m_inflater; // 加载器
    public LinearLayout m_layoutTitle; // 标题布局
    public LinearLayout m_layoutMain; // 主体布局
    public View m_viewTitle;     // 标题
    public View m_viewMain; // 主体内容界面
    public View m_viewPromptLoading;      // 加载中提示信息
    public View m_viewPromptLoadingError;    // 加载失败提示信息
    private List<Call> m_listRequest; //请求列表

    private List<Call> getM_listRequest() {
        if (m_listRequest == null) {
            m_listRequest = new ArrayList<>();
        }
        return m_listRequest;
    }

    public void updateData() {
    }

    @Subscribe
    public void onEventAsync(Object object) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the view here uses getActivity, which is set once the fragment is attached. The
        // view is created once per fragment instance.
        m_contentView = this.getActivity().getLayoutInflater()
                .inflate(R.layout.base_activity, null);
        m_inflater = getActivity().getLayoutInflater();
        m_layoutTitle = (LinearLayout) getViewById(m_contentView,
                R.id.view_title);
        m_layoutMain = (LinearLayout) getViewById(m_contentView,
                R.id.view_main);
        // 加载中提示信息
        m_viewPromptLoading = getViewById(m_contentView, R.id.prompt_loading);
        // 加载失败提示信息
        m_viewPromptLoadingError = getViewById(m_contentView,
                R.id.prompt_loading_error);

        // 标题加载
        m_viewTitle = (LinearLayout) m_inflater.inflate(R.layout.base_header_title, null);

        // 主体内容加载
        m_viewMain = m_inflater.inflate(getMainLayout(), null);

        m_layoutTitle.addView(m_viewTitle);
        m_layoutMain.addView(m_viewMain, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // init hides the title with GONE; a subclass shows m_layoutTitle again if it needs one.
        this.init();

        initVariables();
        initViews(savedInstanceState);
        loadData();

        // Registration comes after loadData, so non-sticky events posted during the hooks are
        // missed.
        EventBus.getDefault().register(this);
    }

    public abstract int getMainLayout();

    /**
     * 初始化变量<br>
     */
    protected abstract void initVariables();

    /**
     * 初始化监听<br>
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 加载数据<br>
     */
    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the same view object built in onCreate each time; inflater and container are not
        // used.
        return m_contentView;
    }

    /**
     * 界面加载<br>
     * (数据加载设置最初始状态)<br>
     * (完成将显示界面设置成这个效果：只有加载中的UI效果显示，其他现在都不显示)
     */
    public void init() {
        m_layoutTitle.setVisibility(View.GONE);
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.VISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    /**
     * 重新加载<br>
     */
    public void reloadData() {
        // Shows the loading prompt over the hidden content area and leaves the error prompt's
        // visibility unchanged.
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 更新主体布局为加载失败<br>
     */
    public void updateErrorView() {
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.VISIBLE);
    }

    /**
     * 更新主体布局为加载成功<br>
     */
    public void updateSuccessView() {
        m_layoutMain.setVisibility(View.VISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    /**
     * 功能描述：根据Id查询对应的View对象<br>
     * <br>
     *
     * @param id View控件的id
     * @return T
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        // Valid only after onCreate has set m_contentView.
        return (T) m_contentView.findViewById(id);
    }

    /**
     * 功能描述：根据Id查询对应的View对象<br>
     * <br>
     *
     * @param id View控件的id
     * @return T
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 吐司(短时间)<br>
     *
     * @param msg
     */
    public void toast(String msg) {
        CMTool.toast(msg);
    }

    /**
     * 添加关联的请求<br>
     *
     * @param call
     */
    public void addRequrst(Call call) {
        getM_listRequest().add(call);
    }

    /**
     * 界面跳转<br>
     *
     * @param intent
     */
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    /**
     * 界面销毁，取消未完成的请求
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels every call registered through addRequrst, including finished ones; running calls
        // are aborted.
        if (m_listRequest != null && m_listRequest.size() > 0) {
            for (Call call : m_listRequest) {
                call.cancel();
            }
        }
    }

    // 根据requestCode高16位找到发起请求的子fragment，并将结果分发给它
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Example: requestCode 0x20005 gives index 2, which becomes child 1 of getFragments;
        // handleResult passes on the low 16 bits, 5. A high part of 0 forwards nothing.
        int index = requestCode >> 16;
        if (index != 0) {
            index--;
            // A null child list or an index outside it ends the dispatch without forwarding.
            if (childFragmentManager.getFragments() == null
                    || index < 0 || index >= childFragmentManager
                    .getFragments().size()) {
                return;
            }
            Fragment frag = childFragmentManager.getFragments().get(
                    index);
            if (frag != null) {
                handleResult(frag, requestCode, resultCode, data);
            }
        }
    }

    // 递归，保证嵌套的子fragment都能接收到onActivityResult回调
    private void handleResult(Fragment fragment, int requestCode,int resultCode, Intent data) {
        // Each fragment in the subtree receives the low 16 bits. The recursion then visits every
        // non-null descendant, so all of them get the result, not only the indexed child.
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = fragment.getChildFragmentManager()
                .getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }
}
