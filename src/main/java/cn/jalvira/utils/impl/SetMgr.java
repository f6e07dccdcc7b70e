/*
 * Wraps one private SharedPreferences file in static typed getters and setters, so any class can
 * read or store settings without holding a Context. Init must run first: it opens the file and
 * keeps one shared editor. Until then, every Put call does nothing, every Get call returns the
 * caller's default and RemoveKey returns false. Each write goes through the shared editor and is
 * committed at once.
 */
package cn.jalvira.utils.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SetMgr {
	private static SharedPreferences m_share;
	private static SharedPreferences.Editor m_editor;
	/**
	 * Name of the preferences file opened by Init; every key below is stored in this one file.
	 */
	private static final String m_szSet = "zh_im";
	
	/**
	 * Keys passed to the Get and Put methods; reading a key with a different type than it was
	 * stored with makes SharedPreferences throw ClassCastException.
	 */
	public static final String NOTICE_PUSH = "notice_push";
	public static final String MSG_VIBRATE = "msg_vibrate";
	public static final String MSG_SOUND = "msg_sound";
	public static final String NEWS_VIBRATE = "news_vibrate";
	public static final String NEWS_SOUND = "news_sound";
	public static final String LOADING_PIC_VERCODE = "loading_pic_version";
	public static final String LOADING_PIC_CHECK_TIME = "loading_pic_check_time";
	public static final String FIRST_BOOT = "firstboot";
	public static final String FIRST_SORT_BOOT = "firstsortboot";
	public static final String NEWS_COUNT_POLICY = "news_count_policy";
	public static final String NEWS_COUNT_REPORT = "news_count_report";
	public static final String FIRST_POLICY_BOOT = "first_policy_boot";
	public static final String TRAFFIC_RX = "traffic_rx";
	public static final String TRAFFIC_TX = "traffic_tx";
	public static final String TRAFFIC_DAY = "traffic_day";
	public static final String USER_LOGIN = "user_login";
	public static Map<Long, Boolean> map = new HashMap<Long, Boolean>();
	private static boolean m_bIsInited = false;
	
	/**
	 * May be called again; it just replaces the handle and the editor, and no edits are pending
	 * because each Put commits before returning.
	 */
	public static void Init(Context rCtx) {
		m_share = rCtx.getSharedPreferences(m_szSet, Context.MODE_PRIVATE);
		m_editor = m_share.edit();
		m_bIsInited = true;
	}
	
	public static boolean IsInited() {
		return m_bIsInited;
	}
	
	public static void PutBoolean(String szKey, boolean bVal) {
		if(!m_bIsInited) {
			return;
		}
		m_editor.putBoolean(szKey, bVal);
		// commit writes synchronously on the calling thread, and its success result is not passed
		// back to the caller.
		m_editor.commit();
	}
	
	public static boolean GetBoolean(String szKey, boolean bVal) {
		if(!m_bIsInited) {
			return bVal;
		}
		return m_share.getBoolean(szKey, bVal);
	}
	
	public static void PutInt(String szKey, int nVal) {
		if(!m_bIsInited) {
			return;
		}
		m_editor.putInt(szKey, nVal);
		m_editor.commit();
	}
	
	public static int GetInt(String szKey, int nVal) {
		if(!m_bIsInited) {
			return nVal;
		}
		return m_share.getInt(szKey, nVal);
	}
	
	public static void PutFloat(String szKey, float nVal) {
		if(!m_bIsInited) {
			return;
		}
		m_editor.putFloat(szKey, nVal);
		m_editor.commit();
	}
	
	public static float GetFloat(String szKey, float nVal) {
		if(!m_bIsInited) {
			return nVal;
		}
		return m_share.getFloat(szKey, nVal);
	}
	
	public static void PutLong(String szKey, long nVal) {
		if(!m_bIsInited) {
			return;
		}
		m_editor.putLong(szKey, nVal);
		m_editor.commit();
	}
	
	public static long GetLong(String szKey, long nVal) {
		if(!m_bIsInited) {
			return nVal;
		}
		return m_share.getLong(szKey, nVal);
	}
	
	/**
	 * With SharedPreferences a null szVal removes the key rather than storing null.
	 */
	public static void PutString(String szKey, String szVal) {
		if(!m_bIsInited) {
			return;
		}
		m_editor.putString(szKey, szVal);
		m_editor.commit();
	}
	
	public static String GetString(String szKey, String szVal) {
		if(!m_bIsInited) {
			return szVal;
		}
		return m_share.getString(szKey, szVal);
	}
	
	public static boolean RemoveKey(String szKey) {
		if (!m_bIsInited)
			return false;
		m_editor.remove(szKey);
		m_editor.commit();
		return true;
	}
}
