/*
 * Holds one app-wide locale that the constructor reads once from the "locale" key in the default
 * shared preferences, falling back to the system default when the key is missing. setLocale
 * changes it, saves it and sets it as the JVM default, and refreshLanguage copies it into the
 * context's resource configuration. init must run before getInstance, which otherwise throws
 * IllegalStateException, and later init calls keep the first context.
 */
package mobi.raltator.framwork.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageSettingUtil {
	private static LanguageSettingUtil instance = null;
	
	private Context context = null;
	private Locale locale=null;
	
	private LanguageSettingUtil(Context context){
		this.context = context;

		String localeInfo = PreferenceManager.getDefaultSharedPreferences(this.context).getString("locale", null);
		if ( localeInfo==null ){
			//如果系统中找不到存储语言，则读取系统设置
			locale = Locale.getDefault();
		} else {
			// A saved "zh_CN" splits into language "zh" and country "CN", while a saved "zh" gives
			// one part; any part after the second is ignored.
			String[] localeSp = localeInfo.split("_");
			if ( localeSp.length == 1 ){
				locale = new Locale(localeSp[0]);
			} else {
				locale = new Locale(localeSp[0], localeSp[1]);
			}
		}
	}
	
	public static LanguageSettingUtil getInstance(){
		if ( instance==null ){
			throw new IllegalStateException("language setting not initialized yet");
		}
		return instance;
	}
	
	public static void init(Context context){
		if ( instance==null ){
			instance = new LanguageSettingUtil(context);
		}
	}
	
	/**
	 * 设置语 言
	 * @param language
	 * @param region
	 */
	public void setLocale(String language, String region){
		Locale nLocale=null;
		if(region==null){
			nLocale = new Locale(language);
		} else {
			nLocale = new Locale(language, region);
		}
		
		String nlocaleStr = nLocale.toString();
		// Saves and switches only when the string form changes, so setLocale("en") while the
		// locale is already "en" does nothing.
		if (!nlocaleStr.equals(locale.toString())){
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("locale", ""+nlocaleStr).commit();
			locale = nLocale;
			Locale.setDefault(locale);
		}
	}
	
	public void setLocale(String language){
		setLocale(language, null);
	}
	
	public String getLocale(){
		return locale.toString();
	}
	
	public Locale getRealLocale(){
		return locale;
	}
	
	public void refreshLanguage(){
		Resources resources = context.getResources();

		String curLocale = resources.getConfiguration().locale.toString();
		// Leaves the resources untouched when they already use the chosen locale.
		if (!curLocale.equals(locale.toString())){
			Configuration config = context.getResources().getConfiguration();
			config.locale = locale;
			DisplayMetrics dm = resources.getDisplayMetrics();

			resources.updateConfiguration(config, dm);
		}
	}
}
