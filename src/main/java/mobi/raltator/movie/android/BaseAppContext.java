/*
 * Wraps two private SharedPreferences files: "system" for app flags and coordinates, and "cookie"
 * for the guide flag and general key-value entries. Each write calls commit(), which writes at
 * once and returns whether it succeeded. clearStore and removeStore touch only the cookie file, so
 * the system flags survive them.
 */
package mobi.raltator.movie.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基础类，提供appcontext基本的数据存储和读取方法
 * 
 */
public class BaseAppContext {

	protected SharedPreferences system;
	protected SharedPreferences cookie;
	protected Context context;

	public BaseAppContext(Context context) {
		this.context = context;
		this.system = this.context.getSharedPreferences("system", Context.MODE_PRIVATE);
		this.cookie = this.context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
	}

	/**
	 * 设置首次运行
	 * 
	 * @param firstinstall
	 */
	public void setFirstInstall(boolean firstinstall) {
		system.edit().putBoolean("firstinstall", firstinstall).commit();
	}

	public boolean getFirstInstall() {
		// Defaults to true, so a fresh install counts as a first run until setFirstInstall(false)
		// is stored.
		return system.getBoolean("firstinstall", true);
	}

	public void setAppRunning(boolean running) {
		system.edit().putBoolean("app_running", running).commit();
	}

	public boolean getAppRunning() {
		return system.getBoolean("app_running", false);
	}

	public void setHomeGuide(boolean homeGuide) {
		system.edit().putBoolean("app_homeguide", homeGuide).commit();
	}

	public boolean getHomeGuide() {
		return system.getBoolean("app_homeguide", false);
	}

	public String getLongitude() {
		// Coordinates are stored as strings, and a missing value reads as "0".
		return this.system.getString("longitude", "0");
	}

	public void setLongitude(String longitude) {
		this.system.edit().putString("longitude", longitude).commit();
	}

	public String getLatitude() {
		return this.system.getString("latitude", "0");
	}

	public void setLatitude(String latitude) {
		this.system.edit().putString("latitude", latitude).commit();
	}

	/**
	 * 设置APP引导完成状态
	 * 
	 * @param finish
	 */
	public void setAppGuide(boolean finish) {
		// This flag lives in the cookie file, so clearStore resets it to false, unlike the home
		// guide flag kept in system.
		cookie.edit().putBoolean("app_guide", finish).commit();
	}

	public boolean getAppGuide() {
		return cookie.getBoolean("app_guide", false);
	}

	/**
	 * 清空cookie数据，不清空system数据
	 * 
	 * @return
	 */
	public boolean clearStore() {
		// Returns false when the commit fails to write.
		boolean commitResult = cookie.edit().clear().commit();
		return commitResult;
	}

	public boolean removeStore(String key) {
		boolean commitResult = cookie.edit().remove(key).commit();
		return commitResult;
	}

	/**
	 * 存储cookie相关信息
	 * 
	 * @param key
	 * @param entityValue
	 * @return
	 */
	public boolean saveStore(String key, int entityValue) {
		boolean commitResult = cookie.edit().putInt(key, entityValue).commit();
		return commitResult;
	}

	/**
	 * 存储cookie相关信息
	 * 
	 * @param key
	 * @param entityValue
	 * @return
	 */
	public boolean saveStore(String key, long entityValue) {
		boolean commitResult = cookie.edit().putLong(key, entityValue).commit();
		return commitResult;
	}

	/**
	 * 存储cookie相关信息
	 * 
	 * @param key
	 * @param entityValue
	 * @return
	 */
	public boolean saveStore(String key, String entityValue) {
		boolean commitResult = cookie.edit().putString(key, entityValue).commit();
		return commitResult;
	}

	/**
	 * 获取cookie相关信息
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// Returns null when the key is absent; getTrimString then also returns null.
		return cookie.getString(key, null);
	}

	/**
	 * 获取cookie相关信息
	 * 
	 * @param key
	 * @return
	 */
	public String getTrimString(String key) {
		String str = getString(key);
		return str != null ? str.trim() : null;
	}

	/**
	 * 获取cookie相关信息
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		// A missing key reads as 0, so it cannot be told apart from a stored 0. A key holding
		// another type makes SharedPreferences throw ClassCastException.
		return cookie.getInt(key, 0);
	}

	/**
	 * 获取cookie相关信息
	 * 
	 * @param key
	 * @return
	 */
	public long getLong(String key) {
		return cookie.getLong(key, 0);
	}

}
