/*
 * Static helpers used across the app for hashing, URL building, date and time text, the soft
 * keyboard, the clipboard, vibration, download checks and search history. The date helpers work in
 * layers: convertUTCTime parses server strings as UTC, dateFormat renders them with the app's
 * chosen locale in the device time zone, and parseMsgListDate and parseMsgDate pick a pattern by
 * comparing calendar days. The download checks read a MovieDownloadDao record and then the segment
 * files on disk. Search history lives in HdMovieAppContext as one comma-separated string, which
 * addSearchHistory rewrites and clearSearchHistory empties.
 */
package mobi.raltator.movie.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.raltator.framework.config.HdConfig;
import mobi.raltator.framework.network.utils.HdHttpUtil;
import mobi.raltator.framwork.utils.ApkUtils;
import mobi.raltator.framwork.utils.DeviceUtils;
import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.framwork.utils.LanguageSettingUtil;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dao.MovieDownloadDao;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;

public class CommonUtils {

	/**
	 * Returns a new array with the same values, so later writes to either array do not affect the
	 * other; ints must not be null.
	 */
	public static int[] copyInts(int[] ints) {
		int ret[] = new int[ints.length];
		System.arraycopy(ints, 0, ret, 0, ints.length);
		return ret;
	}

	/**
	 * Returns the digest as 32 lowercase hex characters, two per byte, using the platform default
	 * charset for the input bytes. If the digest cannot be created, the result is an empty string.
	 */
	public static String md5(String str) {
		StringBuffer buf = new StringBuffer();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes());
			byte[] b = md5.digest();
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so a byte of -1 is shifted to 255 here and prints as
				// "ff".
				if (i < 0)
					i += 256;
				// This pads one-digit values to two characters, so 10 becomes "0a" and not "a".
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
		} catch (Exception e) {

		}
		return buf.toString();
	}

	public static String buildUpgradeUrl(Context context) {

		// The extra parameters all start with '&', so the configured base URL must already contain
		// a '?' query part.
		String urlVersionInfo = HdConfig.getInstance().getProperty(
				"api.v1.common.getVersion")
				+ "&client=android&version="
				+ ApkUtils.getVersionName(context)
				+ "&versioncode="
				+ ApkUtils.getVersionCode(context)
				+ "&cuid="
				+ DeviceUtils.getUID(context) + "&format=json";

		return urlVersionInfo;
	}

	/**
	 * Returns false, and shows a short toast, only when HdHttpUtil reports no network; otherwise
	 * it returns true and shows nothing.
	 */
	public static boolean checkNetwork(Context context) {
		boolean isValied = true;
		if (!HdHttpUtil.isNetAvailable(context)) {
			Toast.makeText(context, R.string.error_network_unconnected,
					Toast.LENGTH_SHORT).show();
			isValied = false;
		}
		return isValied;
	}

	/**
	 * A null or empty path comes back unchanged. For the sizes "lunbo", "home_cover" and
	 * "weixin_thumb" (matched ignoring case), the path is put after a fixed host and given that
	 * size's crop parameters. Any other size returns the bare path. size must not be null when the
	 * path is non-empty.
	 */
	public static String getImageURL(String photoPath, String size)
	{
		if (null != photoPath && !TextUtils.isEmpty(photoPath)) {
			if (size.equalsIgnoreCase("lunbo")) {
				photoPath = "http://photos.cdn.example/"+photoPath+"?imageMogr/v2/thumbnail/!980x480r/gravity/Center/crop/980x480/";
			}
			else if (size.equalsIgnoreCase("home_cover")) {
				photoPath = "http://photos.cdn.example/"+photoPath+"?imageMogr/v2/thumbnail/!320x454r/gravity/Center/crop/320x454/";
			}
			else if (size.equalsIgnoreCase("weixin_thumb")) {
				photoPath = "http://photos.cdn.example/"+photoPath+"?imageMogr/v2/thumbnail/!120x170r/gravity/Center/crop/120x170/";
			}
		}
		return photoPath;
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds, always with two digits each. For example,
	 * 3725 gives 1, 2, 5 and "01:02:05", and 125 gives "00:02:05". Hours above 99 print with more
	 * digits.
	 */
	public static String getMovieTimeFormat(long second) {
		String strTemp;

		long hh = second / 3600;
		long mm = (second % 3600) / 60;
		long ss = (second % 60);

		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("00:%02d:%02d", mm, ss);
		}
		return strTemp;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" as a UTC time. It logs the error and returns null when the text
	 * does not match.
	 */
	public static Date convertUTCTime(String dtime) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date;
		try {
			date = simpleDateFormat.parse(dtime);
			return date;
		} catch (ParseException e) {
			L.e(e);
		}
		return null;
	}

	public static long getUtcTimeInMillis(String dtime) {
		// With no input it takes the current time minus the zone's raw offset. DST is not
		// included, so during summer time the result differs from true UTC by the DST amount.
		if (dtime == null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(cal.getTimeInMillis()
					- TimeZone.getDefault().getRawOffset());

			Date date = cal.getTime();
			return date.getTime();
		} else {
			// This formatter has no time zone set, so the text is read in the device's default
			// zone. If parsing fails, the method logs the error and returns 0.
			SimpleDateFormat simplefmt = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date myDate = simplefmt.parse(dtime);
				long millisecond = myDate.getTime();
				return millisecond;
			} catch (ParseException e) {
				L.e(e);
			}
		}

		return 0L;
	}

	public static long getUtcTimeInMillis() {
		return getUtcTimeInMillis(null);
	}

	/**
	 * Applies the same raw-offset shift as getUtcTimeInMillis() and then formats with dateFormat,
	 * which reads the shifted instant in the default zone.
	 */
	public static String getUtcTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(cal.getTimeInMillis()
				- TimeZone.getDefault().getRawOffset());

		Date date = cal.getTime();
		return dateFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isSameYear(String date1, String date2) {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");

		Date d1 = null;
		Date d2 = null;

		try {
			d1 = myFmt.parse(date1);
			d2 = myFmt.parse(date2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(d1);
		cal2.setTime(d2);

		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);

		if ((subYear == 0) && (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))) {
			return true;
		}

		return false;
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isSameDate(String date1, String date2) {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");

		Date d1 = null;
		Date d2 = null;

		try {
			d1 = myFmt.parse(date1);
			d2 = myFmt.parse(date2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(d1);
		cal2.setTime(d2);

		// Week numbers follow the default locale's Calendar rules. Late-December days can fall in
		// week 1 of the next year, so a December date one year back is still compared by week;
		// 30 December and 2 January may both be week 1.
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);

		if (subYear == 0) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
				return true;
		} else if (subYear == 1 && cal2.get(Calendar.MONTH) == Calendar.DECEMBER) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
				return true;
		} else if (subYear == -1 && cal1.get(Calendar.MONTH) == Calendar.DECEMBER) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
				return true;
		}

		return false;
	}

	@SuppressLint("SimpleDateFormat")
	public static String dateFormat(long stamp, String fmt) {
		SimpleDateFormat formatter = new SimpleDateFormat(fmt, LanguageSettingUtil.getInstance().getRealLocale());
		Date curDate = new Date(stamp);
		String date = formatter.format(curDate);
		return date;
	}

	/**
	 * Returns null for unparseable input. If the message is from today, it returns only "HH:mm".
	 * If it is from this week according to isSameDate, it returns the weekday name from pattern
	 * "E". Otherwise it returns "yy-MM-dd". Both days are compared as local "yyyy-MM-dd" strings.
	 */
	public static String parseMsgListDate(String datetime) {

		Date date = convertUTCTime(datetime);
		if (date == null) {
			return null;
		}

		long dtime = date.getTime();

		String fmtDateAll = "yyyy-MM-dd";
		String fmtDate = "yy-MM-dd";
		String fmtWeek = "E";
		String fmtTime = "HH:mm";

		long currentTime = System.currentTimeMillis();
		String dateCurrent = dateFormat(currentTime, fmtDateAll);
		String dateMessage = dateFormat(dtime, fmtDateAll);

		String ret;
		if (dateCurrent.equals(dateMessage)) {
			ret = dateFormat(dtime, fmtTime);
		} else if (isSameDate(dateCurrent, dateMessage)) {
			ret = dateFormat(dtime, fmtWeek);
		} else {
			ret = dateFormat(dtime, fmtDate);
		}

		return ret;
	}

	/**
	 * Returns null for unparseable input. A message from today gives "HH:mm", one from earlier
	 * this year gives "MM-dd HH:mm", and an older one gives "yy-MM-dd HH:mm". The year and day are
	 * compared as local formatted strings.
	 */
	public static String parseMsgDate(String datetime) {

		Date date = convertUTCTime(datetime);
		if (date == null) {
			return null;
		}

		long dtime = date.getTime();

		String fmtDateYear = "yyyy";
		String fmtDateAll = "yyyy-MM-dd";
		String fmtDateFull = "yy-MM-dd HH:mm";
		String fmtDate = "MM-dd HH:mm";
		String fmtTime = "HH:mm";

		long currentTime = System.currentTimeMillis();

		String dateCurrentYear = dateFormat(currentTime, fmtDateYear);
		String dateMessageYear = dateFormat(dtime, fmtDateYear);

		String dateCurrent = dateFormat(currentTime, fmtDateAll);
		String dateMessage = dateFormat(dtime, fmtDateAll);

		String ret;
		if (dateCurrent.equals(dateMessage)) {
			ret = dateFormat(dtime, fmtTime);
		} else if (dateCurrentYear.equals(dateMessageYear)) {
			ret = dateFormat(dtime, fmtDate);
		} else {
			ret = dateFormat(dtime, fmtDateFull);
		}

		return ret;
	}

	/**
	 * Maps an address's domain to a host name. Most values add a "mail." prefix, and gmail.com and
	 * hotmail.com map to themselves. The map is mutable and shared by all callers.
	 */
	public static final Map<String, String> EMAIL_MAP = new HashMap<String, String>();
	static {
		EMAIL_MAP.put("gmail.com", "gmail.com");
		EMAIL_MAP.put("qq.com", "mail.qq.com");
		EMAIL_MAP.put("163.com", "mail.163.com");
		EMAIL_MAP.put("126.com", "mail.126.com");
		EMAIL_MAP.put("sohu.com", "mail.sohu.com");
		EMAIL_MAP.put("sina.com", "mail.sina.com");
		EMAIL_MAP.put("21cn.com", "mail.21cn.com");
		EMAIL_MAP.put("hotmail.com", "hotmail.com");
		EMAIL_MAP.put("vip.qq.com", "mail.vip.qq.com");
		EMAIL_MAP.put("yeah.net", "mail.yeah.net");
		EMAIL_MAP.put("msn.com", "mail.msn.com");
		EMAIL_MAP.put("yahoo.com", "mail.yahoo.com");
	}

	/**
	 * A positive delay posts the action on a Handler created on the calling thread, so that thread
	 * needs a Looper. Hiding uses the editor's window token, so the editor must be attached for
	 * the hide to apply.
	 */
	public static void setSoftInputVisible(final Context context,
			final EditText editor, boolean visible, int delay) {
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (visible) {
			if (delay > 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						imm.showSoftInput(editor, 0);
					}
				}, delay);
			} else {
				imm.showSoftInput(editor, 0);

			}
		} else {
			if (delay > 0) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);

					}
				}, delay);
			} else {
				imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Replaces the clipboard text through the older text-only ClipboardManager API.
	 */
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		@SuppressWarnings("deprecation")
		android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);
	}

	/**
	 * Vibrates once for the given time; the app needs the VIBRATE permission.
	 */
	public static void vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * Removes every <...> run and trims the result, leaving entities as they are. "<b>Hi</b> &amp;
	 * " becomes "Hi &amp;", and a lone "<" with no ">" is kept. html must not be null.
	 */
	public static String stripHTMLTags(final String html) {
		Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(html);
		return m_html.replaceAll("").trim();
	}
	
	/**
	 * Returns true only when a record exists with a positive total, its downloaded count equals
	 * that total, and the folder named by buildStoreDownloadErrorValue under movie_download
	 * exists. The folder must also hold one segment file for each unit of the total: a total of 3
	 * needs ts_0.ts, ts_1.ts and ts_2.ts.
	 */
	public static boolean hasMovieDownloaded(Context context, String pid,String dramaid) {
		MovieDownloadDao movieDownloadDao = new MovieDownloadDao();
		MovieDownloadBean m = movieDownloadDao.findMovie(pid,dramaid);
		if(m==null||m.getAllsize()<=0) {
			return false;
		}
		
		if(m.getDownloadsize()==m.getAllsize()) {
			String mn = HdMovieAppContext.getInstance(context).buildStoreDownloadErrorValue(pid, dramaid);
			File f = HdFileUtils.getFile("movie_download",mn);
			if(!f.exists()) {
				return false;
			} else {
				// every segment file must be present
				for(int i=0;i<m.getAllsize();i++){
					File f2 = new File(f,"ts_" + i + ".ts");
					if(!f2.exists()) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasMovieDownloading(Context context, String pid,String dramaid) {
		MovieDownloadDao movieDownloadDao = new MovieDownloadDao();
		MovieDownloadBean m = movieDownloadDao.findMovie(pid,dramaid);
		if(m==null) {
			return false;
		}
		// Returns false when there is no record. A record with 0 of 0 downloaded counts as not
		// downloading.
		return m.getDownloadsize()<m.getAllsize();
	}
	
	/**
	 * Null or blank queries are ignored. An existing query moves to the front and a new one is
	 * added there. For example, "a,b,c" plus "b" becomes "b,a,c", and "a,b,c" plus "d" becomes
	 * "d,a,b,c".
	 */
	public static void addSearchHistory(Context context, String query) {
		if (query != null && !TextUtils.isEmpty(query.trim())) {
			String allHistory_str = HdMovieAppContext.getInstance(context).getSearchHistoryDatas();
			if (TextUtils.isEmpty(allHistory_str)) {
				HdMovieAppContext.getInstance(context).setSearchHistoryDatas(query);
			} else {
				String [] allHistory_arr = allHistory_str.split(",");
				List<String> allHistory_list = new LinkedList<String>();
				int findPos = -1;
				for (int i=0;i<allHistory_arr.length;i++) {
					allHistory_list.add(allHistory_arr[i]);
					// If the stored string already holds the query more than once, findPos ends at
					// the last match, so only that copy is removed.
					if (allHistory_arr[i].equals(query)) {
						findPos = i;
					}
				}
				if (findPos == -1) {
					allHistory_list.add(0, query);
				} else {
					allHistory_list.remove(findPos);
					allHistory_list.add(0, query);
				}
				
				// keep at most 10 entries, newest first
				String ret = "";
				// Only the first 10 entries are joined, so adding an 11th distinct query drops the
				// oldest one.
				for (int i=0; i<Math.min(allHistory_list.size(), 10);i++) {
					if (i == 0) {
						ret = allHistory_list.get(0);
					} else {
						ret += "," + allHistory_list.get(i);
					}
				}
				
				HdMovieAppContext.getInstance(context).setSearchHistoryDatas(ret);
				
			}
		}
	}
	
	/**
	 * Stores an empty string, so the next addSearchHistory takes the empty-history branch and
	 * stores its query alone.
	 */
	public static void clearSearchHistory(Context context) {
		HdMovieAppContext.getInstance(context).setSearchHistoryDatas("");
	}

}
