package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.IToDoResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ToDoCountModel;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ToDoAdapter extends BaseAdapter {
    private Context m_context;
    private int m_itemViewResource;
    /**
     * Backing list shared with the caller; rows read it by position, and changes made to it from
     * outside only show after notifyDataSetChanged.
     */
    private List<ToDoModel> m_listItems;
    private LayoutInflater m_listContainer;
    /**
     * Supplies the local user's nickname sent with each accept request, and the IM component that
     * consumes the commands returned by a type 1 accept.
     */
    private MyApplication m_application;

    public ToDoAdapter(Context context, List<ToDoModel> data, int resource) {
        m_context = context;
        m_listContainer = LayoutInflater.from(m_context);
        m_itemViewResource = resource;
        m_listItems = data;

        // Throws ClassCastException unless the context is a BaseActivity whose application is a
        // MyApplication.
        m_application = (MyApplication) ((BaseActivity) m_context).getApplication();

    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return m_listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed
        // before it.
        return i;
    }


    private void update(ToDoModel model) {
        EventBus.getDefault().post(new ToDoCountModel(1, false));
        for (ToDoModel dataModel : m_listItems) {
            // The second alternative is the first plus a nonzero-group test, so an entry passes
            // exactly when the first alternative holds.
            if (dataModel.m_nStatus == 0
                    && (dataModel.fromuid == model.fromuid && model.fromuid != 0 && dataModel.m_ulGroupId == model.m_ulGroupId
                    || dataModel.fromuid == model.fromuid && model.fromuid != 0 && dataModel.m_ulGroupId == model.m_ulGroupId && model.m_ulGroupId != 0)) {
                EventBus.getDefault().post(new ToDoCountModel(1, false));
                dataModel.m_nStatus = model.m_nStatus;
            }
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View recycledView;
        // A new row is inflated without a parent only when there is none to reuse; a reused row
        // keeps earlier settings, so each view below is set again for every position.
        if (view == null)
            recycledView = m_listContainer.inflate(this.m_itemViewResource, null);
        else
            recycledView = view;
        final ImageView image_icon = (ImageView) ViewHolder.get(recycledView, R.id.image_icon);
        TextView text_title = (TextView) ViewHolder.get(recycledView, R.id.text_title);
        TextView text_content = (TextView) ViewHolder.get(recycledView, R.id.text_content);
        TextView text_time = (TextView) ViewHolder.get(recycledView, R.id.text_time);
        TextView tv_state = (TextView) ViewHolder.get(recycledView, R.id.text_state);
        TextView tv_forward = (TextView) ViewHolder.get(recycledView, R.id.text_forward);
        TextView tv_more = (TextView) ViewHolder.get(recycledView, R.id.text_more);
        final ToDoModel model = m_listItems.get(i);
        text_title.setText(model.title);
        text_content.setText(model.message);
        text_time.setText(CMTool.getFormatedTime(model.time));
        // Hidden first because a reused row may still show it; only the branches that want the
        // link turn it back on.
        tv_more.setVisibility(View.GONE);
        // The type picks the row's look and, for 1, 4 and 5, which request an accept sends:
        // friendResult, joinResult or invitationResult.
        switch (model.type) {
            case 1:
                ImageLoaderUtil.setHeader(image_icon, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.fromuid);
                tv_state.setVisibility(View.VISIBLE);
                // For type 1, status 0 gets the accept button; 1, 2 and 7 get a fixed grey label
                // reading agreed, rejected or ignored.
                if (model.m_nStatus == 0) {
                    tv_state.setText("接受");
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.white));
                    tv_state.setBackgroundResource(R.drawable.shape_logout_btn);
                    tv_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IToDoResource toDoResource = UtilHttpRequest.getIToDoResource();
                            // The sender's id goes out as a decimal string, and the result is
                            // always 1, the only choice this button sends.
                            String strUserID = "" + model.fromuid;
                            int nResult = 1;
                            String nickName = m_application.GetLocalUserInfo().m_szNickName;
                            final Call<Object> objectCall = toDoResource.friendResult(strUserID, nResult, nickName, MyApplication.m_szSessionId);
                            // The reply is a list whose elements are cast to String, each one a
                            // JSON command.
                            UtilModel.FetchList(((BaseActivity) m_context), objectCall, new ResultArrayCallBackNew() {
                                @Override
                                public void onSuccess(ArrayList jsonCmds) {
                                    // An empty list is handled like a failure: a retry toast, and
                                    // the entry stays pending.
                                    if (jsonCmds.size() > 0) {
                                        // Each command string is wrapped in a CmdPacket and passed
                                        // to the IM component as a received packet before the
                                        // UpdateFriend event is posted.
                                        for (int j = 0; j < jsonCmds.size(); j++) {
                                            String jsonCmd = (String) jsonCmds.get(j);
                                            CmdPacket packet = new CmdPacket();
                                            packet.SetString(jsonCmd);
                                            m_application.m_IMCImpl.OnC2SReceivedPacket(packet);
                                        }
                                        EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
                                        // Status 1 is the type 1 agreed value. Setting it before
                                        // update keeps the clicked entry out of the matches there,
                                        // and the redraw then shows the grey label.
                                        model.m_nStatus = 1;
                                        update(model);
                                        notifyDataSetChanged();

                                    } else {
                                        CMTool.toast("系统异常，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    CMTool.toast("系统异常，请重试！");
                                }
                            });

                        }
                    });
                } else if (model.m_nStatus == 1) {
                    tv_state.setText("已同意");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 2) {
                    tv_state.setText("已拒绝");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 7) {
                    tv_state.setText("已忽略");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            case 2:
            case 3:
            case 66:
            case 77:
                ImageLoaderUtil.setHeader(image_icon, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.fromuid);
                tv_state.setVisibility(View.GONE);
                break;
            case 4:
                // text_title was just set from model.title, so this fallback text appears only
                // when that title is null or empty.
                if (text_title.getText() == null || text_title.getText().length() == 0) {
                    text_title.setText("申请加入群");
                }
                ImageLoaderUtil.setHeader(image_icon, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.fromuid);
                tv_state.setVisibility(View.VISIBLE);
                // Type 4 uses its own status codes: 0 pending, 3 agreed, 4 rejected, 7 ignored.
                if (model.m_nStatus == 0) {
                    tv_state.setText("接受");
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.white));
                    tv_state.setBackgroundResource(R.drawable.shape_logout_btn);
                    tv_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IToDoResource toDoResource = UtilHttpRequest.getIToDoResource();
                            String strUserId = "" + model.fromuid;
                            long groupid = model.m_ulGroupId;
                            // The entry's m_ulUID is sent as notice_id along with the group id and
                            // the sender's fromuid; the reason is left empty.
                            String notice_id = "" + model.m_ulUID;
                            int result = 1;
                            String notice_uname = m_application.GetLocalUserInfo().m_szNickName;
                            String reason = "";
                            Call<Object> call = toDoResource.joinResult(strUserId, groupid, notice_id, result, notice_uname, reason, MyApplication.m_szSessionId);
                            UtilModel.FetchMap(((BaseActivity) m_context), call, new ResultStringCallBack() {
                                @Override
                                public void onSuccess(Map<String, String> stringMap) {
                                    // The reply's "ret" value decides the outcome. "ok" accepts;
                                    // "not exist" reports the group as dissolved; anything else
                                    // asks for a retry. A missing "ret" gives null, and the equals
                                    // call then throws, which the catch turns into the retry
                                    // toast.
                                    try {
                                        String ret = stringMap.get("ret");
                                        if (ret.equals("ok")) {
                                            model.m_nStatus = 3;
                                            update(model);
                                            // The new status is also written through
                                            // DBMgr.UpdateSysMsg, so it is stored outside this
                                            // in-memory list.
                                            DBMgr.UpdateSysMsg(model);
                                            notifyDataSetChanged();
                                        } else if (ret.equals("not exist")) {
                                            CMTool.toast("该群已被解散！");
                                        } else {
                                            CMTool.toast("系统异常，请重试！");
                                        }
                                    } catch (Exception e) {
                                        CMTool.toast("系统异常，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    CMTool.toast("系统异常，请重试！");
                                }
                            });
                        }
                    });
                } else if (model.m_nStatus == 3) {
                    tv_state.setText("已同意");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 4) {
                    tv_state.setText("已拒绝");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 7) {
                    tv_state.setText("已忽略");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            case 5:
                ImageLoaderUtil.setHeader(image_icon, model.m_ulUserHeader, model.m_ulHeaderPhoto, model.fromuid);
                tv_state.setVisibility(View.VISIBLE);
                // Type 5 follows the type 4 flow through invitationResult, with 5 as agreed, 6 as
                // rejected and 7 as ignored.
                if (model.m_nStatus == 0) {
                    tv_state.setText("接受");
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.white));
                    tv_state.setBackgroundResource(R.drawable.shape_logout_btn);
                    tv_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IToDoResource toDoResource = UtilHttpRequest.getIToDoResource();
                            String strUserID = "" + model.fromuid;
                            long groupID = model.m_ulGroupId;
                            String notice_id = "" + model.m_ulUID;
                            int result = 1;
                            String notice_uname = m_application.GetLocalUserInfo().m_szNickName;
                            String reason = "";
                            Call<Object> call = toDoResource.invitationResult(strUserID, groupID, notice_id, result, notice_uname, reason, MyApplication.m_szSessionId);
                            UtilModel.FetchMap(((BaseActivity) m_context), call, new ResultStringCallBack() {
                                @Override
                                public void onSuccess(Map<String, String> stringMap) {
                                    try {
                                        String ret = stringMap.get("ret");
                                        if (ret.equals("ok")) {
                                            model.m_nStatus = 5;
                                            update(model);
                                            notifyDataSetChanged();
                                            // Here the redraw runs before the database write, the
                                            // reverse of type 4; both run on the same success
                                            // path.
                                            DBMgr.UpdateSysMsg(model);
                                        } else if (ret.equals("not exist")) {
                                            CMTool.toast("该群已被解散！");
                                        } else {
                                            CMTool.toast("系统异常，请重试！");
                                        }
                                    } catch (Exception e) {
                                        CMTool.toast("系统异常，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    CMTool.toast("系统异常，请重试！");
                                }
                            });
                        }
                    });
                } else if (model.m_nStatus == 5) {
                    tv_state.setText("已同意");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 6) {
                    tv_state.setText("已拒绝");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                } else if (model.m_nStatus == 7) {
                    tv_state.setText("已忽略");
                    tv_state.setClickable(false);
                    tv_state.setTextColor(m_context.getResources().getColor(R.color.tvc9));
                    tv_state.setBackgroundColor(m_context.getResources().getColor(R.color.transparent));
                }
                break;
            // Types 7 and 8 get a fixed icon and the details link, and keep the entry's own title
            // and content.
            case 7:
            case 8:
                ImageLoaderUtil.defaultImage(image_icon, "BULLETIN_MEETING_THROUGH", R.mipmap.icon_inform_meeting);
                tv_state.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);
                tv_more.setText("查看详情>>");
                break;
            case 16:
                ImageLoaderUtil.defaultImage(image_icon, "BULLETIN_SERVICE_MSG", R.mipmap.icon_inform_one_msg);
                tv_state.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);
                tv_more.setText("查看详情>>");
                // Types 16 and 17 replace the title with a fixed heading and move the entry's
                // title into the content line, so model.message is not shown.
                text_title.setText("用户咨询");
                text_content.setText(model.title);
                break;
            case 17:
                ImageLoaderUtil.defaultImage(image_icon, "BULLETIN_ORG_MSG", R.mipmap.icon_inform_org_msg);
                tv_state.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);

                tv_more.setText("查看详情>>");
                text_title.setText("政府通知");
                text_content.setText(model.title);
                break;
            // All these types share one fixed icon key and the details link; the state button
            // stays hidden.
            case 6:
            case 9:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
                ImageLoaderUtil.defaultImage(image_icon, "BULLETIN_SERVICE_APPLY", R.mipmap.icon_contract);
                tv_state.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);
                tv_more.setText("查看详情>>");
                break;
            // Any type not listed above gets the default icon with the details link.
            default:
                ImageLoaderUtil.defaultImage(image_icon, "default", R.mipmap.icon_inform);
                tv_state.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);
                tv_more.setText("查看详情>>");
                break;
        }
        return recycledView;
    }


}
