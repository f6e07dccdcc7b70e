/*
 * Wraps each operation of a remote SOAP car service in one blocking static method. Each method
 * builds a ksoap2 request named by one of the operation constants, sends it as SOAP 1.2 with .NET
 * encoding, and reads the property "<operation>Result" from the response body. That value is then
 * either parsed as JSON whose "rows" array becomes ImsCar objects, or compared with the string
 * "True". Any exception becomes null or false, so callers cannot tell a network or parse failure
 * from a negative answer. GetCarList clears m_driverList and then calls GetDriverList, and both
 * feed the two shared static lists; ComparePlanStatus works only locally and classifies a plan
 * from its start time and day count.
 */
package cn.jalvira.utils.impl;

import android.app.Activity;

import cn.jalvira.MyApplication;
import cn.jalvira.model.ImsCar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CarMgr {
	/**
	 * Every SOAPAction is this namespace joined directly to an operation name with no separator,
	 * so the trailing slash here is what divides the two parts of the action.
	 */
	private final static String SERVICE_NS = "http://tempuri.org/";
	/**
	 * Computed once when the class is initialized, so a later change to Cmd.HttpUrl does not
	 * redirect these calls.
	 */
	private final static String SERVICE_URL = cn.jalvira.utils.Cmd.HttpUrl + "CarService.asmx";
	/**
	 * Each operation constant serves three roles: the request element name, the suffix of the
	 * SOAPAction, and the prefix of the "Result" property read back, so renaming one changes all
	 * three.
	 */
	private final static String CAR_LIST="CarList";
	private final static String DRIVER_LIST="DriverList";
	private final static String CAR_PLAN_LIST="CarPlanList";
	private final static String PLAN_DETAIL="PlanDetail";
	private final static String DRIVER_INFO="DriverInfo";
	private final static String ALL_CAR_PLAN="AllCarPlan";
	private final static String ADD_CAR_PLAN="AddCarPlan";
	private final static String COMPLETE_CAR_PLAN="CompleteCarPlan";
	private final static String UPDATE_CAR_PLAN="UpdateCarPlan";
	private final static String CANCEL_PLAN="CancelPlan";
	private final static String GET_CAR_END_KILO="GetCarEndKilometer";
	private final static String CHECK_CAR_PLAN="CheckCarPlan";
	private final static String ADD_CAR_FEEDBACK="AddCarFeedback";
	/**
	 * Driver names appended by GetDriverList, which never clears it; GetCarList clears it first,
	 * and any other caller that wants a fresh list must do the same or names will repeat.
	 */
	public static List<String> m_driverList = new ArrayList<String>();
	/**
	 * GetCarList appends one "name/driverID/carID/carNumber" string per car row, e.g.
	 * "Driver/12/7/A123"; nothing in this class clears it, so entries accumulate across calls.
	 */
	public static List<String> m_driverInfoList = new ArrayList<String>();
	
	public static List<ImsCar> GetCarList(Activity activity){
		ImsCar car;
		JSONObject obj;
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, CAR_LIST);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+CAR_LIST, envelope);
			// A null response skips parsing and falls through to the final return null, which
			// looks the same to the caller as a failure.
			if (envelope.getResponse() != null) {		
				SoapObject result = (SoapObject) envelope.bodyIn;
				// The result property holds a JSON text, not nested SOAP elements, so it is parsed
				// by hand below.
				String resultString = result.getProperty(CAR_LIST+"Result").toString();
				JSONObject jsonobject=new JSONObject(resultString);
				JSONArray json=jsonobject.getJSONArray("rows");
				List<ImsCar> carList=new ArrayList<ImsCar>(); 
				// Order matters: the shared list is emptied before GetDriverList refills it. The
				// return value of that call is ignored, because its effect reaches callers through
				// m_driverList.
				m_driverList.clear();
				GetDriverList();
				for (int i = 0; i <json.length(); i++) {
					obj=json.getJSONObject(i);
					car=new ImsCar();
					// Only car numbers are trimmed, so "A123  " becomes "A123", while other
					// strings keep any padding the service sends. Keys starting with m_ul are read
					// with getString, which in org.json turns a number such as 7 into "7".
					car.m_szCarNumber=obj.getString("m_szCarNumber").trim();
					car.m_szCarType=obj.getString("m_szCarType");
					car.m_ulCarPersons=obj.getLong("m_ulCarPersons");
					car.m_ulPlanPersons=obj.getLong("m_ulPlanPersons");
					car.m_szPlanDriver=obj.getString("m_szPlanDriver");
					car.m_szPlanStartDate=obj.getString("m_szPlanStartDate");
					car.m_szPlanStartPlace=obj.getString("m_szPlanStartPlace");
					car.m_szPlanEndPlace=obj.getString("m_szPlanEndPlace");
					car.m_szCarID=obj.getString("m_ulCarID");
					car.m_szDriverID=obj.getString("m_ulDriverID");
					car.m_szPlanDays=obj.getString("m_ulPlanDays");
					car.m_szCarDriverName=obj.getString("m_szDriverName");
					car.m_szCarStartPlace = obj.getString("m_szCarStartPlace");
					// The same four values are trimmed before joining with "/", so a padded name
					// does not push spaces into the combined string.
					m_driverInfoList.add(obj.getString("m_szDriverName").trim()+"/"+obj.getString("m_ulDriverID").trim()+"/"+obj.getString("m_ulCarID").trim()+"/"+obj.getString("m_szCarNumber").trim());
					carList.add(car);
				}
				return carList;	
			}
		} catch (Exception e) {
			// A missing JSON key, a malformed result or a network error all end here, and any cars
			// already parsed are discarded.
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Returns the shared m_driverList itself rather than a fresh list, so the caller and later
	 * calls see and change the same object.
	 */
	public static List<String> GetDriverList(){
		JSONObject obj;
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, DRIVER_LIST);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+DRIVER_LIST, envelope);
			if (envelope.getResponse() != null) {		
				SoapObject result = (SoapObject) envelope.bodyIn;
				String resultString = result.getProperty(DRIVER_LIST+"Result").toString();
				JSONObject jsonobject=new JSONObject(resultString);
				JSONArray json=jsonobject.getJSONArray("rows");
				List<String> driverList=new ArrayList<String>(); 
				for (int i = 0; i <json.length(); i++) {
					obj=json.getJSONObject(i);				
					// Only the name is kept from each row, and names are appended in row order.
					m_driverList.add(obj.getString("m_szDriverName"));
				}
				return m_driverList;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * The plan is cancelled only if the service answers exactly "True", a case-sensitive match;
	 * "true" or any other text gives false.
	 */
	public static boolean CancelCarPlan(String m_szPlanID,String m_szPlanCancelTime){
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, CANCEL_PLAN);
		rpc.addProperty("m_ulPlanID",m_szPlanID);
		rpc.addProperty("m_szPlanCancelTime",m_szPlanCancelTime);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+CANCEL_PLAN, envelope);
			if (envelope.getResponse() != null) {		
				SoapObject result = (SoapObject) envelope.bodyIn;
				String retString = result.getProperty(CANCEL_PLAN+"Result").toString();
				// Reaching this comparison requires a non-null response; a missing result property
				// throws and is caught as false.
				if(retString.equals("True")){
					return true;
				}else{
					return false;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * Fetches one page of plans for a car; startRow and pageSize pass straight to the service. The
	 * logged-in user's name goes in as empCode, so results depend on the current user.
	 */
	public static List<ImsCar> GetCarPlanList(Activity activity,String m_ulCarID,int startRow,int pageSize){
		MyApplication app = (MyApplication) activity.getApplication();
		ImsCar car;
		JSONObject obj;
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, CAR_PLAN_LIST);
		rpc.addProperty("m_ulCarID",m_ulCarID);
		rpc.addProperty("empCode",app.GetLocalUserInfo().m_szUserName);
		rpc.addProperty("obj",true);
		rpc.addProperty("startRow",startRow);
		rpc.addProperty("PageSize",pageSize);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+CAR_PLAN_LIST, envelope);
			if (envelope.getResponse() != null) {		
				SoapObject result = (SoapObject) envelope.bodyIn;
				String resultString = result.getProperty(CAR_PLAN_LIST+"Result").toString();
				JSONObject jsonobject=new JSONObject(resultString);
				int dcount=jsonobject.getInt("total");
				// The "admin" value is written to the global MyApplication.m_szUserAuth before the
				// row count is checked, so even an empty page updates it.
				MyApplication.m_szUserAuth=jsonobject.getString("admin");
				JSONArray json=jsonobject.getJSONArray("rows");
				List<ImsCar> carList=new ArrayList<ImsCar>(); 
				// A zero total returns an empty list, which callers can tell apart from the null
				// that signals failure.
				if(dcount==0){
					return carList;
				}
				for (int i = 0; i <json.length(); i++) {
					obj=json.getJSONObject(i);
					car=new ImsCar();
					car.m_szCarNumber=obj.getString("m_szCarNumber").trim();
					car.m_szCarType=obj.getString("m_szCarType");
					car.m_ulCarPersons=obj.getLong("m_ulCarPersons");
					car.m_ulPlanPersons=obj.getLong("m_ulPlanPersons");
					car.m_szPlanDriver=obj.getString("m_szPlanDriver");
					car.m_szPlanStartDate=obj.getString("m_szPlanStartDate");
					car.m_szPlanStartPlace=obj.getString("m_szPlanStartPlace");
					car.m_szPlanEndPlace=obj.getString("m_szPlanEndPlace");
					// Unlike GetCarList, rows here carry plan fields (ID, status, kilometers,
					// feedback flag) but no car or driver ID.
					car.m_szPlanID=obj.getString("m_ulPlanID");
					car.m_szPlanCreateTime=obj.getString("m_szPlanCreateTime");
					car.m_szPlanStatus=obj.getString("m_szPlanStatus");
					car.m_szEndKilometer=obj.getString("m_szEndKilometer");
					car.m_szPlanDays=obj.getString("m_ulPlanDays");
					car.m_szUserName = obj.getString("CarUserEMP");
					car.m_szIsFeedBack = obj.getString("IsFeedBack");
					carList.add(car);
				}
				return carList;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Looks up one plan and keeps only the first row; an empty "rows" array makes getJSONObject(0)
	 * throw, so the method returns null.
	 */
	public static ImsCar GetCarPlanDetail(String m_szPlanID){
		ImsCar car=null;
		JSONObject obj;
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, PLAN_DETAIL);
		rpc.addProperty("m_ulPlanID",m_szPlanID);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+PLAN_DETAIL, envelope);
			if (envelope.getResponse() != null) {		
				SoapObject result = (SoapObject) envelope.bodyIn;
				String resultString = result.getProperty(PLAN_DETAIL+"Result").toString();
				JSONObject jsonobject=new JSONObject(resultString);
				JSONArray json=jsonobject.getJSONArray("rows");
				car=new ImsCar();
				obj=json.getJSONObject(0);
				car.m_szCarNumber=obj.getString("m_szCarNumber").trim();
				car.m_szCarType=obj.getString("m_szCarType");
				car.m_szPlanRemark = obj.getString("m_szPlanRemark");
				car.m_ulPlanPersons = obj.getLong("m_ulPlanPersons");
				car.m_szPlanDriver=obj.getString("m_szPlanDriver");
				car.m_szPlanStartDate=obj.getString("m_szPlanStartDate");
				car.m_szPlanStartPlace=obj.getString("m_szPlanStartPlace");
				car.m_szPlanEndPlace=obj.getString("m_szPlanEndPlace");
				car.m_szPlanDays=obj.getString("m_ulPlanDays");
				car.m_szPlanCreateTime=obj.getString("m_szPlanCreateTime");
				car.m_szDriverID=obj.getString("m_ulDriverID");
				car.m_szStartKilometer = obj.getString("m_szStartKilometer");
				car.m_szEndKilometer = obj.getString("m_szEndKilometer");
				car.m_szPlanEnder = obj.getString("m_szPlanEnder");
				return car;	
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Looks up a driver by ID. Only the phone number, driver ID and request count are set on the
	 * returned ImsCar, and every other field keeps its default.
	 */
	public static ImsCar GetCarDriverID(String m_szDriverID){
		ImsCar car = null;
		JSONObject obj;
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, DRIVER_INFO);
		rpc.addProperty("m_ulDriverID",m_szDriverID);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+DRIVER_INFO, envelope);
			if (envelope.getResponse() != null) {		
				SoapObject result = (SoapObject) envelope.bodyIn;
				String resultString = result.getProperty(DRIVER_INFO+"Result").toString();
				JSONObject jsonobject=new JSONObject(resultString);
				JSONArray json=jsonobject.getJSONArray("rows");
				car=new ImsCar();
				// Extra rows are ignored, and an empty array throws and yields null.
				obj=json.getJSONObject(0);
				car.m_ulDriverPhoneNum=obj.getString("m_ulDriverPhoneNum");
				car.m_szDriverID=obj.getString("m_ulDriverID");
				car.m_szCarDriverReqTimes=obj.getString("m_ulDriverReqTimes");
				return car;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Returns the result text unparsed, so the caller must interpret the kilometer value. It
	 * returns null both on failure and when there is no response.
	 */
	public static String GetCarEndKilometer(String m_ulCarID){
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, GET_CAR_END_KILO);
		rpc.addProperty("m_ulCarID",m_ulCarID);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+GET_CAR_END_KILO, envelope);
			if (envelope.getResponse() != null) {		
				SoapObject result = (SoapObject) envelope.bodyIn;
				return result.getProperty(GET_CAR_END_KILO+"Result").toString();	
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Pages through plans for all cars, with no user filter. planState passes through unchanged,
	 * so its accepted values are set by the service.
	 */
	public static List<ImsCar> GetAllCarPlanList(int startRow,int pageSize,String planState){
		ImsCar car;
		JSONObject obj;
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, ALL_CAR_PLAN);
		rpc.addProperty("startRow",startRow);
		rpc.addProperty("PageSize",pageSize);
		rpc.addProperty("PlanState", planState);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+ALL_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {		
				SoapObject result = (SoapObject) envelope.bodyIn;
				String resultString = result.getProperty(ALL_CAR_PLAN+"Result").toString();
				JSONObject jsonobject=new JSONObject(resultString);
				int dcount=jsonobject.getInt("total");
				JSONArray json=jsonobject.getJSONArray("rows");
				List<ImsCar> carList=new ArrayList<ImsCar>(); 
				// As in GetCarPlanList, a zero total gives an empty list rather than null.
				if(dcount==0){
					return carList;
				}
				for (int i = 0; i <json.length(); i++) {
					obj=json.getJSONObject(i);
					car=new ImsCar();
					car.m_szCarNumber=obj.getString("m_szCarNumber").trim();
					car.m_szCarType=obj.getString("m_szCarType");
					car.m_ulCarPersons=obj.getLong("m_ulCarPersons");
					car.m_ulPlanPersons=obj.getLong("m_ulPlanPersons");
					car.m_szPlanDriver=obj.getString("m_szPlanDriver");
					car.m_szPlanStartDate=obj.getString("m_szPlanStartDate");
					car.m_szPlanStartPlace=obj.getString("m_szPlanStartPlace");
					car.m_szPlanEndPlace=obj.getString("m_szPlanEndPlace");
					car.m_szPlanID=obj.getString("m_ulPlanID");
					car.m_szPlanDays=obj.getString("m_ulPlanDays");
					car.m_szPlanStatus=obj.getString("m_szPlanStatus");
					car.m_szEndKilometer=obj.getString("m_szEndKilometer");
					carList.add(car);
				}
				return carList;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Every value travels as a string, so numeric checks happen only on the server. Properties are
	 * added in the order shown, not in parameter order, and the car user values use the keys
	 * "CarUser" and "CarUserEMP".
	 */
	public static boolean AddPlan(String m_ulCarID,String m_szCarUser,String m_szCarUserEMP,String m_szPlanStartDate,String m_ulPlanDays,String m_szPlanDriver,String m_ulPlanPersons,String m_szPlanStartPlace,String m_szPlanEndPlace,String m_szPlanCreateTime,String m_szPlanRemark){
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, ADD_CAR_PLAN);
		rpc.addProperty("m_ulCarID",m_ulCarID);
		rpc.addProperty("m_szPlanStartDate",m_szPlanStartDate);
		rpc.addProperty("m_ulPlanDays",m_ulPlanDays);
		rpc.addProperty("m_szPlanDriver",m_szPlanDriver);
		rpc.addProperty("m_ulPlanPersons",m_ulPlanPersons);
		rpc.addProperty("m_szPlanStartPlace",m_szPlanStartPlace);
		rpc.addProperty("m_szPlanEndPlace",m_szPlanEndPlace);
		rpc.addProperty("m_szPlanCreateTime",m_szPlanCreateTime);
		rpc.addProperty("m_szPlanRemark",m_szPlanRemark);
		rpc.addProperty("CarUser",m_szCarUser);
		rpc.addProperty("CarUserEMP",m_szCarUserEMP);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+ADD_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {		
				// The inner check repeats the outer one. The final return false is reached only
				// when the response is null.
				if(envelope.getResponse()!=null){
					SoapObject result = (SoapObject) envelope.bodyIn;
					String str= result.getProperty(ADD_CAR_PLAN+"Result").toString();
					if(str.equals("True")){
						return true;
					}else{
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Errors here are printed with System.out instead of a stack trace, and false is
			// returned.
			System.out.println(e);
			return false;
		}
		return false;
	}
	
	//用车提交反馈
	public static boolean AddCarFeedback(String m_szPlanID,String xmlstr){
		// Sends the plan ID with the feedback as a single string property. Success again depends
		// on an exact "True".
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, ADD_CAR_FEEDBACK);
		rpc.addProperty("m_ulPlanID",m_szPlanID);
		rpc.addProperty("xmlFeedBack",xmlstr);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+ADD_CAR_FEEDBACK, envelope);
			if (envelope.getResponse() != null) {		
				if(envelope.getResponse()!=null){
					SoapObject result = (SoapObject) envelope.bodyIn;
					String str= result.getProperty(ADD_CAR_FEEDBACK+"Result").toString();
					if(str.equals("True")){
						return true;
					}else{
						return false;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
		return false;
	}
	
	/**
	 * The current user's name is sent as empCode, so the caller must be able to reach a
	 * MyApplication through the activity. The kilometer readings are sent as given, with no local
	 * comparison of start and end.
	 */
	public static boolean CompletePlan(Activity activity,String m_szPlanDriver,String m_ulPlanID,String m_szPlanEndTime,String m_szStartKilometer,String m_szEndKilometer){
		MyApplication app = (MyApplication) activity.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, COMPLETE_CAR_PLAN);
		rpc.addProperty("empCode",app.GetLocalUserInfo().m_szUserName);
		rpc.addProperty("m_szPlanDriver",m_szPlanDriver);
		rpc.addProperty("m_ulPlanID",m_ulPlanID);
		rpc.addProperty("m_szPlanEndTime",m_szPlanEndTime);
		rpc.addProperty("m_szStartKilometer",m_szStartKilometer);
		rpc.addProperty("m_szEndKilometer",m_szEndKilometer);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+COMPLETE_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {		
				if(envelope.getResponse()!=null){
					SoapObject result = (SoapObject) envelope.bodyIn;
					String str= result.getProperty(COMPLETE_CAR_PLAN+"Result").toString();
					if(str.equals("True")){
						return true;
					}else{
						return false;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
		return false;
	}
	
	/**
	 * Sends the edited plan fields with the plan ID. m_szPlanDriver is trimmed before the try
	 * block, so a null driver throws NullPointerException to the caller instead of returning
	 * false.
	 */
	public static boolean updatePlan(String m_ulCarID,String m_szPlanStartDate,String m_ulPlanDays,String m_szPlanDriver,String m_ulPlanPersons,String m_szPlanStartPlace,String m_szPlanEndPlace,String m_ulPlanID,String m_szPlanRemark){
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, UPDATE_CAR_PLAN);
		rpc.addProperty("m_ulCarID",m_ulCarID);
		rpc.addProperty("m_szPlanStartDate",m_szPlanStartDate);
		rpc.addProperty("m_ulPlanDays",m_ulPlanDays);
		rpc.addProperty("m_szPlanDriver",m_szPlanDriver.trim());
		rpc.addProperty("m_ulPlanPersons",m_ulPlanPersons);
		rpc.addProperty("m_szPlanStartPlace",m_szPlanStartPlace);
		rpc.addProperty("m_szPlanEndPlace",m_szPlanEndPlace);
		rpc.addProperty("m_szPlanRemark",m_szPlanRemark);
		rpc.addProperty("m_ulPlanID",m_ulPlanID);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+UPDATE_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {		
				if(envelope.getResponse()!=null){
					SoapObject result = (SoapObject) envelope.bodyIn;
					String str= result.getProperty(UPDATE_CAR_PLAN+"Result").toString();
					if(str.equals("True")){
						return true;
					}else{
						return false;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
		return false;
	}
	
	/**
	 * Passes a car and start date to the service and returns true only on an exact "True". What a
	 * true result means is decided by the server.
	 */
	public static boolean CheckCarPlan(String m_ulCarID,String m_szPlanStartDate){
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject rpc = new SoapObject(SERVICE_NS, CHECK_CAR_PLAN);
		rpc.addProperty("m_ulCarID",m_ulCarID);
		rpc.addProperty("m_szPlanStartDate",m_szPlanStartDate);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS+CHECK_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {		
				if(envelope.getResponse()!=null){
					SoapObject result = (SoapObject) envelope.bodyIn;
					String str= result.getProperty(CHECK_CAR_PLAN+"Result").toString();
					if(str.equals("True")){
						return true;
					}else{
						return false;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
		return false;
	}
	
	//0:已用毕, 1 使用中,2 未使用
    public static int ComparePlanStatus(String startTime,int days) throws ParseException{
        // startTime must match "yyyy/MM/dd HH:mm:ss", or sdf.parse throws a ParseException to the
        // caller. The end time is the start plus days calendar days.
        String nowTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The current time goes through format and then parse so that its milliseconds are
        // dropped. Without this, the equality checks against parsed start and end times would
        // almost never match.
        nowTime=sdf.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sdf.parse(startTime));
        calendar.add(calendar.DATE, days);//把日期往后增加days天,正数往后推,负数往前移动
        // Formatting and reparsing the end keeps all three calendars at one-second precision,
        // which the equals checks need.
        String endTime=sdf.format(calendar.getTime());
        Calendar calendarA = Calendar.getInstance();           
        Calendar calendarB = Calendar.getInstance(); 
        Calendar calendarC = Calendar.getInstance();  
        calendarA.setTime(sdf.parse(startTime));
        calendarB.setTime(sdf.parse(nowTime));
        calendarC.setTime(sdf.parse(endTime));
        
        // Example: with a start at day D 08:00:00 and days = 2, the end is D+2 08:00:00. Now at
        // D+3 gives 0, D+1 gives 1, D-1 gives 2, and now equal to the start or end to the second
        // also gives 1.
        if(calendarB.after(calendarC)){  
            return 0;
        } 
        else if((calendarB.before(calendarC)&&calendarB.after(calendarA))||calendarB.equals(calendarC)||calendarB.equals(calendarA)) 
        {
        	return 1;  
        }
        else if(calendarB.before(calendarA)){  
            return 2;  
        } 
        else
        {
        	return 0;
        }

    }


}
