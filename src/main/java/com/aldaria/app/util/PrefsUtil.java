/*
 * Persists small values in SharedPreferences, giving each key its own private preferences file
 * named after the key, with a single entry under that same key. Objects and maps go in as Gson
 * JSON strings, and getObject and getStringMap read them back. The two boolean methods alone use
 * the app's default preferences instead.
 */
package com.aldaria.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsUtil {

	private static String CONFIG_DATA = "APPConfig_DATA";

	private static String CONFIG_COOKIE = "APPConfig_Cookie";

	public static String LEVEL_UP_APP = "LEVEUPAPP";
	public static String LEVEL_UP_FRAM = "LEVEUPFRAM";
	public static String LEVEL_RESULT = "LEVERESULT";

	public static String DEVICE_NAME = "DEVICE_NAME";
	private static String COOKIE = "COOKIE";

	// Each writer's key and its reader's key name the same preference.
	public static final String KEY_APP_UPDATE = "LEVEUPAPP";
	public static final String KEY_LEVEL_UP_APP = KEY_APP_UPDATE;
	public static final String KEY_FW_UPDATE = "LEVEUPFRAM";
	public static final String KEY_LEVEL_UP_FRAM = KEY_FW_UPDATE;
	public static final String KEY_VERSION_BEAN = "LEVERESULT";
	public static final String KEY_VERSION_INFO = KEY_VERSION_BEAN;
	public static final String KEY_DEVICE_NAME = "DEVICE_NAME";
	public static final String SYNC_FLAG_KEY = "SYNC_FLAG";
	public static final String USER_NAME = "USER_NAME";

	/**
	 * 返回对象
	 */
	public static <T> T getObject(final Context context, final String key,
			final Class<T> clas) {
		// A missing, empty or unparseable value all give null, so callers cannot tell these cases
		// apart.
		final String info = getStringValue(context, key, null);

		if (TextUtils.isEmpty(info)) {
			return null;
		}

		Object obj = null;
		try {
			obj = new Gson().fromJson(info, clas);
		} catch (Exception e) {
			return null;
		}

		// fromJson already yields a T built from clas; the cast only satisfies the generic return
		// type.
		return (T) obj;

	}

	/**
	 * Flattens the stored JSON object to strings, so {"a":1,"b":"x"} gives a to "1" and b to "x".
	 * A missing entry reads as "", which JSONObject rejects, so the method then returns an empty
	 * map.
	 */
	public static <V> HashMap<String, String> getStringMap(final Context context, final String key) {
		SharedPreferences preferences = context.getSharedPreferences(key,context.MODE_PRIVATE);
		String json = preferences.getString(key,"");

		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			Iterator<String> keyIter= jsonObject.keys();
			String keyItem;
			String valueItem ;
			while (keyIter.hasNext()) {
				keyItem = keyIter.next();
				valueItem = jsonObject.getString(keyItem);
				map.put(keyItem, valueItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return map;

	}

	/**
	 * 保存对象，以GSON的方式
	 */
	public static void putObject(final Context context, final String key,
			final Object obj) {
		// saveString commits synchronously, so getObject on the same key sees the value once this
		// returns.
		saveString(context, key, new Gson().toJson(obj));
	}

	public static void putString(final Context context, final String key, final String value){
		SharedPreferences preferences = context.getSharedPreferences(key,context.MODE_PRIVATE);
		SharedPreferences.Editor updateEdt = preferences.edit();
		updateEdt.putString(key,value);
		updateEdt.commit();
	}

	/**
	 * 存入默认的preference
	 */
	public static void putDefaultBoolean(final Context context,final String key , final boolean value){
		// apply writes to disk asynchronously, though getDefaultBoolean in the same process sees
		// the new value at once.
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean(key, value)
				.apply();

	}

	/**
	 * 保存对象，以GSON的方式
	 */
	public static <K, V> boolean  putMap(final Context context, final String key,
						final Map<K, V> obj) {

		// Returns true once Gson has built the JSON; apply saves it asynchronously, so the result
		// says nothing about the disk write. A map with string keys becomes a JSON object that
		// getStringMap can read back.
		SharedPreferences preferences = context.getSharedPreferences(key,context.MODE_PRIVATE);
		SharedPreferences.Editor updateEdt = preferences.edit();
		boolean suc = false;
		try {
			updateEdt.putString(key, (new Gson().toJson(obj)));
			suc = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		updateEdt.apply();
		return suc;
	}


	/**
	 * Reads the per-key file that putString writes.
	 */
	public static String getString(final Context context, final String key, String def) {
		return getString2(context, key, def);
	}

	/**
	 * Uses the same file and key scheme as putString and saveString, so it also returns what
	 * putObject stored as raw JSON.
	 */
	public static String getString2(final Context context, final String key,String def) {
		SharedPreferences preferences = context.getSharedPreferences(key,context.MODE_PRIVATE);

		return  preferences.getString(key,def);


	}


	/**
	 * 获取默认的preference
	 */
	public static boolean getDefaultBoolean(final Context context,final String key , final boolean defValue){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defValue);

	}

	/**
	 * 保存String
	 */
	private static void saveString(final Context context, final String key,
			String value) {
		SharedPreferences preferences = context.getSharedPreferences(key,context.MODE_PRIVATE);
		SharedPreferences.Editor updateEdt = preferences.edit();
		updateEdt.putString(key,value);
		updateEdt.commit();
	}


	/**
	 * 获取String
	 */
	private static String getStringValue(Context context, String key, String defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(key,context.MODE_PRIVATE);
		return preferences.getString(key,defaultValue);

	}

}
