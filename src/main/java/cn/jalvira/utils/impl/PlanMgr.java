/*
 * Wraps the SOAP operations of a .NET log service that stores weekly work logs and weekly plans,
 * and adds two week-boundary date helpers and a display-length helper. Every network method
 * follows the same blocking path. It builds a SoapObject named by one of the operation constants,
 * adds parameters (usually the current user's name from MyApplication), sends it through a new
 * HttpTransportSE with namespace plus operation as the SOAPAction, then reads the reply property
 * named operation + "Result". List methods parse that text as JSON holding a "rows" array, and
 * write methods count only the exact text "true" as success. Calls share no state: each one builds
 * its own transport and envelope, and every failure becomes null or false.
 */
package cn.jalvira.utils.impl;

import android.app.Activity;

import cn.jalvira.MyApplication;
import cn.jalvira.model.ImsSimpleLog;
import cn.jalvira.model.ImsSimplePlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * All members are static and nothing is cached between calls. IDs that the write methods take,
 * such as PWDID and LogID, are the same keys the read methods parse out of "rows".
 */
public class PlanMgr {

    /**
     * Serves both as the namespace of every request element and as the prefix of every SOAPAction
     * header.
     */
    private static final String SERVICE_NS = "http://tempuri.org/";
    /**
     * Endpoint built by appending the service page to Cmd.HttpUrl; all operations below go to this
     * one URL.
     */
    private static final String SERVICE_URL = cn.jalvira.utils.Cmd.HttpUrl + "LogService.asmx";// 服务器地址
    private static final String LOG_LIST = "LogEveryListNew";// 获取每周日志
    private static final String SUB_EVERY_LOG = "SubEveryLog";// 提交每周日志
    private static final String ADD_NORMAL_LOG = "AddNormalLog";// 添加周日志
    private static final String PLAN_LIST_ALL = "PlanListAll";// 获取所有计划
    private static final String UPDATE_NORMAL_LOG = "UpdateNormalLog";// 修改周日志
    private static final String DEL_EVERY_LOG = "DelEveryLog";// 删除周日志
    private static final String NEXT_PLAN_LIST_ALL = "NextPlanListAll";// 获取下周计划的所有数据
    private static final String DELETE_PLAN = "DeletePlan";// 删除下周计划
    private static final String SUB_NEXT_PLAN = "SubmitPlan";// 提交下周计划
    private static final String CHECK_PLAN = "CheckPlan";// 获取周计划信息
    private static final String ADD_PLAN = "AddPlan";// 添加计划
    private static final String UPDATE_PLAN = "UpdatePlan";// 修改下周计划
    private static final String PLAN_LIST = "PlanList";// 获取本周计划
    /**
     * Operation for a log entry that has no owning plan; AddOutPlanLog uses it.
     */
    private static final String ADD_OUTPLAN_LOG = "AddOutPlanLog";

    /**
     * Returns the current user's logs for the Monday-to-Sunday week that contains today, or null
     * if anything fails.
     */
    public static List<ImsSimpleLog> GetLogList(Activity aContext) {
        MyApplication app = (MyApplication) aContext.getApplication();

        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS, LOG_LIST);
        // 参数1
        request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
        // 参数2
        request.addProperty("startDT1", getMondayOfThisWeek());
        // 参数3
        request.addProperty("endDT1", getSundayOfThisWeek());
        //参数4，查询位置
        request.addProperty("startRow", 1);
        // 参数5，每页数量
        request.addProperty("PageSize", 20);
        // The properties go out in the order they were added; only the first page is asked for,
        // starting at row 1 with a fixed page size of 20.
        envelope_client.bodyOut = request;
        // Selects ksoap2's .NET-compatible serialization; every method in this class sets it
        // before calling.
        envelope_client.dotNet = true;
        try {
            // Blocking network round trip, so this must run off the Android UI thread.
            transportSE.call(SERVICE_NS + LOG_LIST, envelope_client);
            // A null response falls through to the final return null, the same result as an
            // exception.
            if (envelope_client.getResponse() != null) {
                SoapObject result = (SoapObject) envelope_client.bodyIn;
                // The reply body holds one property named operation + "Result", whose text is the
                // JSON payload.
                Object res = result.getProperty(LOG_LIST + "Result");
                String re = res.toString();

                // The payload must be a JSON object with a "rows" array; if either is missing,
                // JSONException goes to the catch and the method returns null.
                JSONObject jo = new JSONObject(re);
                JSONArray ja = jo.getJSONArray("rows");
                List<ImsSimpleLog> m_pLogList = new ArrayList<ImsSimpleLog>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    ImsSimpleLog log = new ImsSimpleLog();
                    // getString throws on any absent key, so one incomplete row discards the whole
                    // list instead of skipping that row.
                    log.m_szID = json.getString("LogID");
                    log.m_szLogSummary = json.getString("LogSummary");
                    log.m_szPWDID = json.getString("PWDID");
                    log.m_szPlanTitle = json.getString("Plan_Title");
                    log.m_szPlanContent = json.getString("Plan_Content");
                    log.m_szPlanLoad = json.getString("Plan_Load");
                    log.m_szPlanStatus = json.getString("Plan_Status");
                    log.m_szRealLoad = json.getString("Real_Load");
                    log.m_szTotalLoad = json.getString("TotalLoad");
                    log.m_szSubType = json.getString("SubType");
                    log.m_szCreatTime = json.getString("CreateTime");
                    m_pLogList.add(log);
                }
                // An empty "rows" array gives an empty list, which callers can tell apart from the
                // null returned on failure.
                return m_pLogList;
            }

        } catch (Exception e) {
        }

        // Reached on a null response or on any exception from the call, the cast or the parsing.
        return null;

    }

    /**
     * 获取本周的周一
     */
    public static String getMondayOfThisWeek() {
        // Eight-digit year-month-day text with a fixed locale rather than the device default;
        // GetLogList sends this as startDT1.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        // Calendar numbers Sunday 1 through Saturday 7. Subtracting 1 and mapping Sunday's 0 to 7
        // gives Monday 1 through Sunday 7, so the week always starts on Monday.
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Shifts back by (day − 1): a Wednesday (3) moves −2 to Monday, and a Sunday (7) moves −6
        // to the Monday before it.
        c.add(Calendar.DATE, -day_of_week + 1);
        return fmt.format(c.getTime());
    }

    /**
     * 获取本周的周日
     */
    public static String getSundayOfThisWeek() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        // Same Monday-first numbering as getMondayOfThisWeek, so both helpers agree on which week
        // today belongs to.
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Shifts forward by (7 − day): a Wednesday (3) moves +4, and a Sunday (7) moves 0, so a
        // Sunday is the end of its own week.
        c.add(Calendar.DATE, -day_of_week + 7);
        return fmt.format(c.getTime());
    }

    /**
     * 提交每周日志
     *
     * @param m_szLogIDs 需要提交的日志ID列表，多个ID用逗号隔开
     * @return 提交是否成功
     */
    public static boolean SubEveryLog(String m_szLogIDs, Activity aContext) {
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        // Makes ksoap2 keep the raw request and response text on the transport object.
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS,
                SUB_EVERY_LOG);
        // 参数1
        request.addProperty("LogIDs", m_szLogIDs);
        // Only the comma-separated ID string is sent, with no empCode, unlike the add and update
        // log calls.
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + SUB_EVERY_LOG,
                    envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result_request = (SoapObject) envelope_client.bodyIn;
                Object object = result_request
                        .getProperty(SUB_EVERY_LOG + "Result");
                // Success needs the Result text to be exactly lowercase "true". Any other text, a
                // missing property (which throws in toString) or a failed call gives false.
                if (object.toString().equals("true")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 添加周日志
     *
     * @param m_szLogSummary 周日志内容
     * @param m_szRealLoad   周日志工作量
     * @param m_szPWDID      所属计划ID
     * @param m_szPlanStatus 计划完成情况
     * @return 添加是否成功
     */
    public static boolean AddNormalLog(String m_szLogSummary,
                                       String m_szRealLoad, String m_szPWDID, String m_szPlanStatus,
                                       Activity aContext) {
        // aContext is used only to reach MyApplication, whose local user info supplies the
        // empCode.
        MyApplication app = (MyApplication) aContext.getApplication();
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS,
                ADD_NORMAL_LOG);
        // 参数1
        request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);

        // 参数2
        request.addProperty("LogSummary", m_szLogSummary);
        // 参数3
        request.addProperty("Real_Load", m_szRealLoad);
        // 参数4
        request.addProperty("PWDID", m_szPWDID);
        // 参数5
        request.addProperty("Plan_Status", m_szPlanStatus);
        // Five parameters in a fixed order; PWDID ties the new log to a plan row from GetPlanList
        // or GetAllPlanList.
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + ADD_NORMAL_LOG,
                    envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result_request = (SoapObject) envelope_client.bodyIn;
                Object object = result_request
                        .getProperty(ADD_NORMAL_LOG + "Result");
                // Same exact-"true" rule as SubEveryLog.
                if (object.toString().equals("true")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * 获取本周计划
     */
    public static List<ImsSimplePlan> GetPlanList(Activity aContext) {

        // Fetches this week's plans for the current user; the request differs from GetAllPlanList
        // only in the operation name.
        MyApplication app = (MyApplication) aContext.getApplication();
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        // Only the empCode parameter is sent, so the server chooses which week counts as this
        // week.
        SoapObject request = new SoapObject(SERVICE_NS, PLAN_LIST);
        // 参数1
        request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + PLAN_LIST,
                    envelope_client);
            // As in GetLogList, a null response leads to the null return at the end.
            if (envelope_client.getResponse() != null) {
                SoapObject result = (SoapObject) envelope_client.bodyIn;
                Object res = result.getProperty(PLAN_LIST + "Result");
                String re = res.toString();

                JSONObject jo = new JSONObject(re);
                JSONArray ja = jo.getJSONArray("rows");
                List<ImsSimplePlan> m_pPlanList = new ArrayList<ImsSimplePlan>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    ImsSimplePlan plan = new ImsSimplePlan();

                    plan.m_szPWDID = json.getString("PWDID");
                    // Plan_Code is read as a long, so a non-numeric value throws and the whole
                    // list comes back as null.
                    plan.m_ulPlanID = json.getLong("Plan_Code");
                    plan.m_szTitle = json.getString("Plan_Title");
                    plan.m_szPlanLoad = json.getString("Plan_Load");
                    plan.m_szContent = json.getString("Plan_Content");
                    plan.m_szRealLoad = json.getString("Real_Load");
                    plan.m_szStartDate = json.getString("Plan_StartDate");
                    plan.m_szEndDate = json.getString("Plan_EndDate");
                    // All nine keys are required in every row; a row missing Plan_Name or Remark
                    // is fine here, unlike in GetNextPlanList.
                    plan.m_szStatus = json.getString("Plan_Status");

                    m_pPlanList.add(plan);
                }
                // An empty list means the user has no plans; null means the call or parsing
                // failed.
                return m_pPlanList;
            }

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取所有计划
     */
    public static List<ImsSimplePlan> GetAllPlanList(Activity aContext) {
        // Same flow and row mapping as GetPlanList; only the operation name and its Result
        // property differ.
        MyApplication app = (MyApplication) aContext.getApplication();
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS, PLAN_LIST_ALL);
        // 参数1
        request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + PLAN_LIST_ALL,
                    envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result = (SoapObject) envelope_client.bodyIn;
                // The Result property name must follow the operation name exactly, or getProperty
                // fails and null is returned.
                Object res = result.getProperty(PLAN_LIST_ALL+"Result");
                String re = res.toString();

                JSONObject jo = new JSONObject(re);
                JSONArray ja = jo.getJSONArray("rows");
                List<ImsSimplePlan> m_pPlanList = new ArrayList<ImsSimplePlan>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    ImsSimplePlan plan = new ImsSimplePlan();

                    // Each row is mapped field by field as in GetPlanList, with the same failure
                    // rule for missing keys.
                    plan.m_szPWDID = json.getString("PWDID");
                    plan.m_ulPlanID = json.getLong("Plan_Code");
                    plan.m_szTitle = json.getString("Plan_Title");
                    plan.m_szPlanLoad = json.getString("Plan_Load");
                    plan.m_szContent = json.getString("Plan_Content");
                    plan.m_szRealLoad = json.getString("Real_Load");
                    plan.m_szStartDate = json.getString("Plan_StartDate");
                    plan.m_szEndDate = json.getString("Plan_EndDate");
                    plan.m_szStatus = json.getString("Plan_Status");

                    m_pPlanList.add(plan);
                }
                return m_pPlanList;
            }

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 添加计划外日志
     *
     * @return 添加是否成功
     */
    public static boolean AddOutPlanLog(String m_szLogSummary,String m_szRealLoad, Activity aContext) {
        // Uses the user's empCode, as AddNormalLog does.
        MyApplication app = (MyApplication) aContext.getApplication();

        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        // Same request shape as AddNormalLog but without PWDID and Plan_Status, because this log
        // belongs to no plan.
        SoapObject request = new SoapObject(SERVICE_NS,ADD_OUTPLAN_LOG);
        // 参数1
        request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
        // 参数2
        request.addProperty("LogSummary", m_szLogSummary);
        // 参数3
        request.addProperty("Real_Load", m_szRealLoad);

        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + ADD_OUTPLAN_LOG,envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result_request = (SoapObject) envelope_client.bodyIn;
                // A missing Result property throws in toString and ends in false through the
                // catch.
                Object object = result_request.getProperty(ADD_OUTPLAN_LOG+"Result");

                if (object.toString().equals("true")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 修改周日志
     *
     * @param m_szLogID      修改日志的ID
     * @param m_szLogSummary 周日志内容
     * @param m_szRealLoad   周日志工作量
     * @param m_szPWDID      所属计划ID
     * @param m_szPlanStatus 计划完成情况
     * @return 更新是否成功
     */
    public static boolean UpdateNormalLog(String m_szLogID,
                                          String m_szLogSummary, String m_szRealLoad, String m_szPWDID,
                                          String m_szPlanStatus, Activity aContext) {
        // Looks up the user before building the request; the name is sent along with the LogID.
        MyApplication app = (MyApplication) aContext.getApplication();
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        // LogID picks the log to change, and every other field is sent again in full rather than
        // as a partial change.
        SoapObject request = new SoapObject(SERVICE_NS,
                UPDATE_NORMAL_LOG);
        // 参数1
        request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
        // 参数2
        request.addProperty("LogID", m_szLogID);

        // 参数3
        request.addProperty("LogSummary", m_szLogSummary);
        // 参数4
        request.addProperty("Real_Load", m_szRealLoad);
        // 参数5
        request.addProperty("PWDID", m_szPWDID);
        // 参数6
        request.addProperty("Plan_Status", m_szPlanStatus);
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + UPDATE_NORMAL_LOG,
                    envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result_request = (SoapObject) envelope_client.bodyIn;
                Object object = result_request
                        .getProperty(UPDATE_NORMAL_LOG + "Result");
                // Exact "true" is the only success; an update the server rejects and a network
                // error both look like false.
                if (object.toString().equals("true")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * 删除周日志
     *
     * @param m_szLogIDs 需要删除的日志ID列表，多个ID用逗号隔开
     * @return 删除是否成功
     */
    public static boolean DelEveryLog(String m_szLogIDs, Activity aContext) {
        // Deletes every log whose ID is in the comma-separated list, using the same request shape
        // as SubEveryLog.
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS, DEL_EVERY_LOG);
        // 参数1
        request.addProperty("LogIDs", m_szLogIDs);
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + DEL_EVERY_LOG, envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result = (SoapObject) envelope_client.bodyIn;
                Object res = result.getProperty(DEL_EVERY_LOG + "Result");
                String re = res.toString();
                // Both branches return explicitly, but the result matches the other boolean
                // methods: only exact "true" succeeds.
                if (re.equals("true")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // The stack trace is printed, and then the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches next week's plans for the current user. Parsing matches GetPlanList, but Plan_Name
     * and Remark are also read and so must be present in every row.
     */
    public static List<ImsSimplePlan> GetNextPlanList(Activity aContext) {
        MyApplication app = (MyApplication) aContext.getApplication();
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS, NEXT_PLAN_LIST_ALL);
        // 参数1
        request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + NEXT_PLAN_LIST_ALL,
                    envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result = (SoapObject) envelope_client.bodyIn;
                // Same Result-property convention: operation name + "Result".
                Object res = result.getProperty(NEXT_PLAN_LIST_ALL + "Result");
                String re = res.toString();

                JSONObject jo = new JSONObject(re);
                JSONArray ja = jo.getJSONArray("rows");
                List<ImsSimplePlan> m_pPlanList = new ArrayList<ImsSimplePlan>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    ImsSimplePlan plan = new ImsSimplePlan();

                    plan.m_szPWDID = json.getString("PWDID");
                    plan.m_ulPlanID = json.getLong("Plan_Code");
                    plan.m_szTitle = json.getString("Plan_Title");
                    plan.m_szPlanLoad = json.getString("Plan_Load");
                    plan.m_szContent = json.getString("Plan_Content");
                    plan.m_szRealLoad = json.getString("Real_Load");
                    plan.m_szStartDate = json.getString("Plan_StartDate");
                    plan.m_szEndDate = json.getString("Plan_EndDate");
                    plan.m_szStatus = json.getString("Plan_Status");
                    // These two extra getString calls throw on absent keys, so rows without them
                    // make the whole call return null.
                    plan.m_szPlanName = json.getString("Plan_Name");
                    plan.m_szRemark = json.getString("Remark");

                    m_pPlanList.add(plan);
                }
                // An empty list means no plan has been drafted for next week yet; null means
                // failure.
                return m_pPlanList;
            }

        } catch (Exception e) {
            // The exception text is printed, and control continues to the null return.
            System.out.println(e.toString());
        }

        return null;
    }

    /**
     * 删除计划
     *
     * @param m_szPWDIDs 需要删除的计划ID列表，多个ID用逗号隔开
     * @return 删除是否成功
     */
    public static boolean DelSelectPlan(String m_szPWDIDs, Activity aContext) {
        // Deletes the plans whose PWDIDs are listed, comma-separated, in one call.
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS,
                DELETE_PLAN);
        // 参数1
        request.addProperty("PWDIDs", m_szPWDIDs);
        // No empCode goes with the IDs, the same as the two log-ID operations.
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + DELETE_PLAN, envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result_request = (SoapObject) envelope_client.bodyIn;
                Object object = result_request
                        .getProperty(DELETE_PLAN + "Result");
                // Only exact "true" counts as deleted.
                if (object.toString().equals("true")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 提交计划
     *
     * @param m_szPWDIDs 需要提交的计划ID列表，多个ID用逗号隔开
     * @return 提交是否成功
     */
    public static boolean SubNextPlan(String m_szPWDIDs, Activity aContext) {
        // Submits the listed plans in one call; the request shape is identical to DelSelectPlan
        // except for the operation.
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS,
                SUB_NEXT_PLAN);
        // 参数1
        request.addProperty("PWDIDs", m_szPWDIDs);
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            // SOAPAction and operation name must agree, so both come from the same constant.
            transportSE.call(SERVICE_NS + SUB_NEXT_PLAN, envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result_request = (SoapObject) envelope_client.bodyIn;
                Object object = result_request
                        .getProperty(SUB_NEXT_PLAN + "Result");
                // false covers both a rejected submit and a transport or parsing failure.
                if (object.toString().equals("true")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取周计划上传时间，周计划编号
     */
    public static ImsSimplePlan getCheckPlan() {

        // Takes no Activity and sends no parameters, so the request names only the operation and
        // carries no user identity.
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS, CHECK_PLAN);

        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;

        try {
            transportSE.call(SERVICE_NS + CHECK_PLAN,
                    envelope_client);
            if (envelope_client.getResponse() != null) {
                SoapObject result = (SoapObject) envelope_client.bodyIn;
                Object res = result.getProperty(CHECK_PLAN+"Result");
                String re = res.toString();
                // One plan object is filled in place for every row, so with several rows the last
                // one wins. With zero rows, a blank plan comes back instead of null.
                ImsSimplePlan plan = new ImsSimplePlan();
                JSONObject jo = new JSONObject(re);
                JSONArray ja = jo.getJSONArray("rows");

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    // The week ID is read from key "PWID" into m_szPWDID, and the week bounds are
                    // read into the plan's start and end date fields.
                    plan.m_szPWDID = json.getString("PWID");
                    plan.m_szPlanName = json.getString("Plan_Name");
                    plan.m_szStartDate = json.getString("Week_StartDate");
                    plan.m_szEndDate = json.getString("Week_EndDate");
                }
                // Callers get null only on failure; a non-null plan may still have unset fields if
                // "rows" was empty.
                return plan;
            }


        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Adds a plan under the week given by PWID, which is the key getCheckPlan reads into
     * m_szPWDID. Unlike the other methods, the Activity comes first here.
     */
    public static boolean AddPlan(Activity aContext, String m_szTitle,
                               String m_szPlanLoad, String m_szContent, String m_szStartDate,
                               String m_szEndDate, String PWID, String Remark) {
        MyApplication app = (MyApplication) aContext.getApplication();
        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        // Eight parameters; Remark is always added, even when it is null, unlike updatePlan.
        SoapObject request = new SoapObject(SERVICE_NS, ADD_PLAN);
        // 参数1
        request.addProperty("PWID", PWID);
        // 参数2
        request.addProperty("Plan_Title", m_szTitle);
        // 参数3
        request.addProperty("Plan_Content", m_szContent);
        // 参数4
        request.addProperty("Plan_StartDate", m_szStartDate);
        // 参数5
        request.addProperty("Plan_EndDate", m_szEndDate);
        // 参数6
        request.addProperty("Plan_Load", m_szPlanLoad);
        // 参数7
        request.addProperty("empCode",
                app.GetLocalUserInfo().m_szUserName);
        // 参数8
        request.addProperty("Remark", Remark);
        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + ADD_PLAN, envelope_client);
            // The response check decides whether the Result property is read at all.
            if (envelope_client != null && envelope_client.getResponse() != null) {
                SoapObject result_request = (SoapObject) envelope_client.bodyIn;
                Object object = result_request
                        .getProperty(ADD_PLAN + "Result");
                // Exact "true" means the plan was added; anything else returns false at once.
                if (object.toString().equals("true")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // The exception is printed, and then false is returned below.
            System.out.println(e);
        }
        return false;
    }

    /**
     * Changes the plan row identified by PWDID. No Activity is taken, so no empCode is sent with
     * the update.
     */
    public static boolean updatePlan(String m_szTitle, String m_szPlanLoad,
                                     String m_szContent, String m_szStartDate, String m_szEndDate,
                                     String PWDID, String remark) {

        HttpTransportSE transportSE = new HttpTransportSE(SERVICE_URL);
        transportSE.debug = true;
        SoapSerializationEnvelope envelope_client = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        SoapObject request = new SoapObject(SERVICE_NS,
                UPDATE_PLAN);
        // 参数1
        request.addProperty("PWDID", PWDID);
        // 参数2
        request.addProperty("Plan_Title", m_szTitle);
        // 参数3
        request.addProperty("Plan_Content", m_szContent);
        // 参数4
        request.addProperty("Plan_StartDate", m_szStartDate);
        // 参数5
        request.addProperty("Plan_EndDate", m_szEndDate);
        // 参数6
        request.addProperty("Plan_Load", m_szPlanLoad);
        // 参数7
        if (null != remark) {
            // The Remark parameter is left out entirely when remark is null, so the server gets
            // six parameters instead of seven.
            request.addProperty("Remark", remark);
        }

        envelope_client.bodyOut = request;
        envelope_client.dotNet = true;
        try {
            transportSE.call(SERVICE_NS + UPDATE_PLAN,
                    envelope_client);
            if (envelope_client != null && envelope_client.getResponse() != null) {
                SoapObject result_request = (SoapObject) envelope_client.bodyIn;
                Object object = result_request
                        .getProperty(UPDATE_PLAN + "Result");
                // Same success rule as AddPlan: only exact "true".
                if (object.toString().equals("true")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Failures are printed and then reported as false.
            System.out.println(e);
        }
        return false;
    }

    /**
     * 计算字符串长度（1个汉字长度为被做长度为1）
     */
    public static long calculateLength(CharSequence charSequence) {
        // Kept as a double so each ASCII character can add half a unit.
        double len = 0;
        for (int i = 0; i < charSequence.length(); i++) {
            int tmp = (int) charSequence.charAt(i);
            // Codes 1 through 126 count 0.5. Everything else counts 1, including 0, 127, CJK
            // characters and each half of a surrogate pair, so an emoji counts 2.
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Math.round rounds halves up: "abc" is 1.5 → 2, "中a" is 1.5 → 2, "a" is 0.5 → 1, and an
        // empty sequence gives 0.
        return Math.round(len);
    }

}
