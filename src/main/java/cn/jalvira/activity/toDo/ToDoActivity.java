package cn.jalvira.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.add.SearchGroupInfoActivity;
import cn.jalvira.activity.contacts.add.SearchUserInfoActivity;
import cn.jalvira.activity.homePage.server.MyServerIssueListActivity;
import cn.jalvira.activity.homePage.server.MyServerOrderActivity;
import cn.jalvira.activity.homePage.server.ServerDetailActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketDetailActivity;
import cn.jalvira.activity.toDo.mysubscribe.MySubscibeActivity;
import cn.jalvira.adapter.ToDoAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ToDoCountModel;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.model.ToDoModelComparator;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.ToDoViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements IPacketNotify so that initVariables can register it with the application and pushed
 * packets arrive through OnC2SReceivedPacket.
 */
public class ToDoActivity extends BaseActivity implements IPacketNotify {

    private RelativeLayout m_layoutMySubscribe, m_layoutMyPush;
    private TextView m_imageNewDot, m_imageMsgDot;
    private PullRefreshListView m_todoList;
    private List<ToDoModel> m_list = new ArrayList<>();//待办列表
    /**
     * m_ulStartRow equals the number of server rows already loaded, m_ulRowCount is the page size,
     * and m_ulUserId is the user whose list is shown: 0 at start, -1 after a logout event.
     */
    private long m_ulStartRow = 0, m_ulRowCount = 10, m_ulUserId = 0;//分页
    private ToDoAdapter m_adapterToDo;
    private MyApplication m_application;
    private Button m_btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles plain string events; only "notice" and "msg" refresh their badge, and any other
     * string is ignored.
     */
    @Subscribe
    public void onEventMainThread(String str) {
        if (str.equals("notice")) {
            updateNewsDot();
        } else if (str.equals("msg")) {
            updateMsgDot();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_application.isServerMsgVis = false;
        if (m_application.IsLogin()) {
            // Reloads from row 0 only when the logged-in user differs from the one whose list is
            // shown, so returning to this screen with the same user keeps the loaded pages.
            if (m_ulUserId != m_application.GetLocalUserID()) {
                m_ulUserId = m_application.GetLocalUserID();
                //刷新
                m_ulStartRow = 0;
                FetchToDoInfo();
            }
            // Badges are re-read on every resume, since they may have changed while another screen
            // was in front.
            updateMsgDot();
            updateNewsDot();
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_unlogin).setVisibility(View.GONE);
        } else {
            // When logged out the list is not cleared here; only the logged-in layout holding it
            // is hidden.
            updateSuccessView();
            findViewById(R.id.layout_unlogin).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_login).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the unread count for "notice" and shows it capped at two digits: a count of 150 is
     * shown as "99", while 0 or less hides the badge.
     */
    private void updateNewsDot() {
        int count = m_application.m_IMCImpl.GetSysMsgCount("notice");
        if (count > 0) {
            m_imageNewDot.setVisibility(View.VISIBLE);
            count = count > 99 ? 99 : count;
            m_imageNewDot.setText(count + "");
        } else {
            m_imageNewDot.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as updateNewsDot, for the "msg" count: 7 shows "7", 120 shows "99", 0 hides it.
     */
    private void updateMsgDot() {
        int count = m_application.m_IMCImpl.GetSysMsgCount("msg");
        if (count > 0) {
            m_imageMsgDot.setVisibility(View.VISIBLE);
            count = count > 99 ? 99 : count;
            m_imageMsgDot.setText(count + "");
        } else {
            m_imageMsgDot.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutMySubscribe = (RelativeLayout) findViewById(R.id.layout_my_subscribe);
        m_layoutMyPush = (RelativeLayout) findViewById(R.id.layout_my_push);
        m_imageNewDot = (TextView) findViewById(R.id.image_new_dot);
        m_imageMsgDot = (TextView) findViewById(R.id.image_push_dot);
        m_todoList = (PullRefreshListView) findViewById(R.id.list_todo);
        m_btnLogin = (Button) findViewById(R.id.btn_login);
        m_btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(ToDoActivity.this, LoginActvity.class));
            }
        });

        // The back control is hidden and screen transitions go through getParent(), so this screen
        // runs as a child of another activity.
        m_textBack.setVisibility(View.GONE);
        m_textTitle.setText("我的待办");

        m_layoutMySubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToDoActivity.this, MySubscibeActivity.class);
                jumpActivity(intent);
            }
        });

        m_layoutMyPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToDoActivity.this, SysMsgListActivity.class);
                jumpActivity(intent);
            }
        });

        // Pulling down restarts from row 0 through refersh; pulling up asks for the next page
        // starting at m_ulStartRow.
        m_todoList.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refersh();
            }

            @Override
            public void onLoad() {
                FetchToDoInfo();
            }
        });
        m_todoList.setAdapter(m_adapterToDo);
        m_todoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into m_list.
                ToDoModel toDoModel = m_list.get(position);
                // Items whose status is 7 do nothing on click.
                if (toDoModel.m_nStatus != 7) {
                    // 按待办类型跳转到对应页面
                    switch (toDoModel.type) {
                        default:
                            Intent intent1 = new Intent(ToDoActivity.this, ToDoDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putParcelable("model", toDoModel);
                            intent1.putExtras(b);
                            startActivity(intent1);
                            getParent().overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            break;
                        // Type 1 sends the uid, the pending flag and the current state, and uses
                        // request code 1, so the type-match fallback in onActivityResult looks at
                        // type 1 items.
                        case 1:
                            Intent intent2 = new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                            intent2.putExtra("userid", toDoModel.fromuid);
                            intent2.putExtra("uid", toDoModel.m_ulUID);
                            intent2.putExtra("istodo", true);
                            intent2.putExtra("state", toDoModel.m_nStatus);
                            startActivityForResult(intent2, 1);
                            getParent().overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            break;
                        // Types 2 and 3 pass only the sender id, but they reuse request code 1, so
                        // a result without a uid is matched against type 1 items, not against type
                        // 2 or 3.
                        case 2:
                        case 3:
                            Intent intent4 = new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                            intent4.putExtra("userid", toDoModel.fromuid);
                            startActivityForResult(intent4, 1);
                            getParent().overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            break;
                        // Type 4 adds the group id and a short type extra, and its request code 4
                        // equals its type, so onActivityResult can match by type.
                        case 4:
                            Intent intent5 = new Intent(ToDoActivity.this, SearchUserInfoActivity.class);
                            intent5.putExtra("userid", toDoModel.fromuid);
                            intent5.putExtra("uid", toDoModel.m_ulUID);
                            intent5.putExtra("groupid", toDoModel.m_ulGroupId);
                            intent5.putExtra("istodo", true);
                            intent5.putExtra("type", (short) 4);
                            intent5.putExtra("state", toDoModel.m_nStatus);
                            startActivityForResult(intent5, 4);
                            getParent().overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            break;
                        // Type 5 opens the group screen with request code 5, again equal to the
                        // type.
                        case 5:
                            Intent intent6 = new Intent(ToDoActivity.this, SearchGroupInfoActivity.class);
                            intent6.putExtra("userid", toDoModel.fromuid);
                            intent6.putExtra("uid", toDoModel.m_ulUID);
                            intent6.putExtra("groupid", toDoModel.m_ulGroupId);
                            intent6.putExtra("istodo", true);
                            intent6.putExtra("state", toDoModel.m_nStatus);
                            startActivityForResult(intent6, 5);
                            getParent().overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            break;
                        // Types 66 and 77 attach the cached group info only when the application
                        // has it, and use request code 4, so only a uid-carrying result can update
                        // these rows.
                        case 66:
                        case 77:
                            ImsGroupInfo groupInfo = m_application.GetGroupInfo(toDoModel.m_ulGroupId);
                            Intent intent11 = new Intent(ToDoActivity.this,
                                    SearchGroupInfoActivity.class);
                            intent11.putExtra("groupid", toDoModel.m_ulGroupId);
                            if (null != groupInfo) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("cn.jnxdnenghe.ImsGroupInfo", groupInfo);
                                intent11.putExtras(bundle);

                            }
                            intent11.putExtra("state", toDoModel.m_nStatus);
                            startActivityForResult(intent11, 4);
                            getParent().overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            break;
                        // Type 6 passes the item's data string as the id; jumpActivity adds the
                        // transition.
                        case 6:
                            Intent intent8 = new Intent(ToDoActivity.this, ServerDetailActivity.class);
                            intent8.putExtra("isCollect", true);
                            intent8.putExtra("id", toDoModel.data);
                            jumpActivity(intent8);
                            break;
                        // For types 7 and 8, data must hold a decimal long, because Long.parseLong
                        // throws NumberFormatException otherwise.
                        case 7:
                        case 8:
                            Intent intent9 = new Intent(ToDoActivity.this,
                                    MeetingTicketDetailActivity.class);
                            intent9.putExtra("meetingticketid", Long.parseLong(toDoModel.data));
                            startActivity(intent9);
                            getParent().overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            break;
                        // The remaining codes only pick a list screen and pass string "type" and
                        // "index" extras; for example 9 opens the order list with type "2" and
                        // index "1", and 314 opens it with type "3" and index "1".
                        case 9:
                            Intent intent10 = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                            intent10.putExtra("type", "2");
                            intent10.putExtra("index", "1");
                            jumpActivity(intent10);
                            break;
                        case 312:
                            Intent intent111 = new Intent(ToDoActivity.this, MyServerIssueListActivity.class);
                            intent111.putExtra("type", "2");
                            intent111.putExtra("index", "3");
                            jumpActivity(intent111);
                            break;
                        case 313:
                            Intent intent1111 = new Intent(ToDoActivity.this, MyServerIssueListActivity.class);
                            intent1111.putExtra("type", "2");
                            intent1111.putExtra("index", "4");
                            jumpActivity(intent1111);
                            break;
                        case 314:
                            Intent intentOrderFirst = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                            intentOrderFirst.putExtra("type", "3");
                            intentOrderFirst.putExtra("index", "1");
                            jumpActivity(intentOrderFirst);
                            break;
                        case 315:
                            Intent intentOrderSecond = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                            intentOrderSecond.putExtra("type", "3");
                            intentOrderSecond.putExtra("index", "2");
                            jumpActivity(intentOrderSecond);
                            break;
                        case 321:
                            Intent intentIssue = new Intent(ToDoActivity.this, MyServerIssueListActivity.class);
                            intentIssue.putExtra("type", "1");
                            intentIssue.putExtra("index", "3");
                            jumpActivity(intentIssue);
                            break;
                        case 322:
                            Intent intentLock = new Intent(ToDoActivity.this, MyServerIssueListActivity.class);
                            intentLock.putExtra("type", "1");
                            intentLock.putExtra("index", "4");
                            jumpActivity(intentLock);
                            break;
                        case 311:
                        case 323:
                            Intent intentComfirm = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                            intentComfirm.putExtra("type", "4");
                            intentComfirm.putExtra("index", "3");
                            jumpActivity(intentComfirm);
                            break;
                        case 324:
                            Intent intentWait = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                            intentWait.putExtra("type", "1");
                            intentWait.putExtra("index", "1");
                            jumpActivity(intentWait);
                            break;
                        case 325:
                            Intent intent_issue_order = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                            intent_issue_order.putExtra("type", "1");
                            intent_issue_order.putExtra("index", "2");
                            jumpActivity(intent_issue_order);
                            break;
                        case 326:
                            Intent intentPlaceOrder = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                            intentPlaceOrder.putExtra("type", "1");
                            intentPlaceOrder.putExtra("index", "3");
                            jumpActivity(intentPlaceOrder);
                            break;
                        case 327:
                            Intent intent_order_comfirm = new Intent(ToDoActivity.this, MyServerOrderActivity.class);
                            intent_order_comfirm.putExtra("type", "4");
                            intent_order_comfirm.putExtra("index", "1");
                            jumpActivity(intent_order_comfirm);
                            break;
                        // Type 16 passes the full model, like the default branch, but opens a
                        // different detail screen.
                        case 16:
                            Intent intent_pay_success = new Intent(ToDoActivity.this, SendNoticeServerOrgDetailActivity.class);
                            Bundle pay_b = new Bundle();
                            pay_b.putParcelable("model", toDoModel);
                            intent_pay_success.putExtras(pay_b);
                            startActivity(intent_pay_success);
                            getParent().overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            break;
                    }
                }
            }
        });
        // A long press asks for confirmation; setCancelable(false) means only the two buttons
        // close the dialog, and returning true consumes the press so no item click follows.
        m_todoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ToDoActivity.this);
                builder.setMessage("删除该条记录?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is final because the dialog callback runs later; it is
                                // read again in DeleteUserBulletin when the button is pressed.
                                DeleteUserBulletin(position);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
        });
    }

    /**
     * 删除待办
     *
     * @param position
     */
    private void DeleteUserBulletin(int position) {
        // The id is captured before the request, so the callback finds the row by id rather than
        // by a position that may have moved after a refresh or push.
        final String UId = m_list.get(position).m_ulUID + "";
        ToDoViewModel.DeleteUserBulletin(ToDoActivity.this,
                UtilHttpRequest.getIToDoResource().DeleteToDoBulletin(UId,
                        MyApplication.m_szSessionId), new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {

                        for (ToDoModel mod : m_list) {
                            if ((mod.m_ulUID + "").equals(UId)) {
                                if (mod.m_nStatus == 0) {
                                    switch (mod.type) {
                                        case 1:
                                        case 4:
                                        case 5:
                                            EventBus.getDefault().post(new ToDoCountModel(1,
                                                    false));
                                            break;
                                    }
                                }
                                // Removing inside the for-each is allowed only because break
                                // leaves the loop at once; continuing would throw
                                // ConcurrentModificationException.
                                m_list.remove(mod);
                                // The server list has shrunk by one, so the offset goes down with
                                // it: after 14 rows are loaded and one is deleted, the next page
                                // starts at 13 and skips nothing.
                                if (m_ulStartRow > 0) {
                                    m_ulStartRow--;
                                }
                                break;
                            }
                        }
                        // When the last visible row is deleted, the first page is fetched again
                        // rather than leaving an empty list.
                        if (m_list.size() == 0) {
                            refersh();
                        }
                        m_adapterToDo.notifyDataSetChanged();
                    }

                    // A failed delete leaves the list and the offset unchanged.
                    @Override
                    public void onFailure(String ret) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result data, nothing is updated and the adapter is not told to redraw.
        if (null != data) {
            long uid = data.getLongExtra("uid", 0);
            if (uid > 0) {
                for (ToDoModel todoModel : m_list) {
                    if (todoModel.m_ulUID == uid) {
                        todoModel.m_nStatus = resultCode;
                        EventBus.getDefault().post(new ToDoCountModel(1, false));
                    }
                }
            } else {
                long userid = data.getLongExtra("userid", 0);
                long groupid = data.getLongExtra("groupid", 0);
                // Example: a row of type 4 with status 0, fromuid 5 and group 9 matches
                // requestCode 4, userid 5 and groupid 9, and its status becomes resultCode; a
                // userid of 0 never matches.
                for (ToDoModel todoModel : m_list) {
                    if (todoModel.type == requestCode) {
                        if (todoModel.m_nStatus == 0) {
                            if ((todoModel.fromuid == userid && userid != 0 && todoModel.m_ulGroupId == groupid)
                                    || (todoModel.fromuid == userid && userid != 0 && todoModel.m_ulGroupId == groupid && groupid != 0)) {
                                todoModel.m_nStatus = resultCode;
                                EventBus.getDefault().post(new ToDoCountModel(1, false));
                            }
                        }
                    }
                }
            }
            // One redraw covers every status changed by either loop.
            m_adapterToDo.notifyDataSetChanged();
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_to_do;
    }


    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    @Override
    protected void initVariables() {
        // Registers for pushed packets; onDestroy removes the registration so the application
        // stops calling into a finished activity.
        m_application = ((MyApplication) getApplication());
        m_application.AddPacketNotifyListener(this);
        // The adapter receives m_list itself, which is why m_list must never be replaced.
        m_adapterToDo = new ToDoAdapter(this, m_list, R.layout.list_item_todo);
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel baseModel) {
        // Setting -1 makes the check in onResume differ for any user whose local id is not -1, so
        // the list reloads after the next login.
        if (baseModel.getMsg().equals("logout")) {
            m_ulUserId = -1;
        }
        // The event data is wrapped in a CmdPacket and sent through OnC2SReceivedPacket, so
        // event-bus updates and pushed packets take the same path.
        if (baseModel.getMsg().equals("UpdateToDo")) {
            String data = baseModel.getData();
            CmdPacket readPacket = new CmdPacket();
            readPacket.SetString(data);
            OnC2SReceivedPacket(readPacket);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initVariables never ran and nothing was registered.
        if (null != m_application) {
            m_application.RemovePacketNotifyListener(this);
        }
    }

    /**
     * 刷新
     */
    private void refersh() {
        // Resetting the offset makes FetchToDoInfo's success handler clear the list before adding
        // the first page.
        m_ulStartRow = 0;
        FetchToDoInfo();
    }

    /**
     * 拉取待办事项
     */
    private void FetchToDoInfo() {
        // Requests m_ulRowCount rows starting at m_ulStartRow with the current session id; both
        // callbacks end the pull animation through onComplete.
        ToDoViewModel.FetchTodo(ToDoActivity.this,
                UtilHttpRequest.getIToDoResource().FetchToDo(m_ulStartRow, m_ulRowCount,
                        MyApplication.m_szSessionId), new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List list) {
                        // The list is cleared only for a first-page response, and load-more is
                        // enabled again because a fresh list may have more pages.
                        if (m_ulStartRow == 0) {
                            m_list.clear();
                            m_todoList.setHasMoreData(true);
                        }
                        m_list.addAll(list);
                        m_adapterToDo.notifyDataSetChanged();
                        m_todoList.onComplete();
                        // With a page size of 10, a first reply of 10 rows sets the offset to 10
                        // and keeps load-more enabled; a next reply of 4 sets it to 14 and, being
                        // under 10, turns load-more off.
                        m_ulStartRow = m_ulStartRow + list.size();
                        if (list.size() < m_ulRowCount) {
                            m_todoList.setHasMoreData(false);
                        }
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String ret) {
                        // On failure, the list and offset stay as they were, so the next pull asks
                        // for the same page again.
                        m_todoList.onComplete();
                        updateSuccessView();
                    }
                });
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket readPacket) {
        // The namespace and the command together select the handler, and any other pair is
        // ignored.
        String szXns = readPacket.GetXns();
        String szCmd = readPacket.GetCmd();
        if (szXns.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_BULLETIN")) {
                ToDoModel todoModel = ToDoViewModel.OnC2SReceivedPacket(readPacket);
                AddToDoModel(todoModel);
            } else if (szCmd.equals("FETCH_NEW_SYSMSG")) {
                updateMsgDot();
                updateNewsDot();
            }
        } else if (szXns.equals("XNS_GROUP")) {
            if (szCmd.equals("BULLETIN_ITEM")) {
                ToDoModel todoModel = ToDoViewModel.OnC2SReceivedPacket(readPacket);
                AddToDoModel(todoModel);
            }
        }
    }

    /**
     * 添加推送来的待办数据
     *
     * @param toDoModel model
     */
    private void AddToDoModel(ToDoModel toDoModel) {
        if (null != toDoModel) {
            m_list.add(toDoModel);
            ToDoModelComparator comparator = new ToDoModelComparator();
            Collections.sort(m_list, comparator);
            m_adapterToDo.notifyDataSetChanged();
        }
    }
}
