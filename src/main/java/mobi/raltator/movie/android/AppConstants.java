/*
 * Shared string and number constants: broadcast action names, the pixel limit for cached images,
 * keys for picture sizes and download events.
 */
package mobi.raltator.movie.android;

public class AppConstants {
	
	/**
	 * Base activities listen for this action and BaseApplication.quitApp sends it.
	 */
	public static final String QUITAPP_ACTION = "mobi.raltator.framework.action.QUITAPP";
	
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	// 图片压缩最大像素限制
	public static final int MAX_IMAGE_SIZE = 1200;

	/** 百度播放器AK */
	public static final String BAIDU_PLAYER_AK = "YOUR_BAIDU_PLAYER_AK";
	/** 百度播放器SK */
	public static final String BAIDU_PLAYER_SK = "YOUR_BAIDU_PLAYER_SK";

	// 首页轮播图片大小
	public static final String PICSIZE_LUNBO = "lunbo";
	public static final String PICSIZE_HOME_COVER = "home_cover";
	public static final String PICSIZE_WEIXIN_THUMB = "weixin_thumb";
	// 下载相关
	public static final String ACTION_DOWNLOAD_PROGRESS = "ACTION_DOWNLOAD_PROGRESS";
	public static final String ACTION_DOWNLOAD_RESUME = "ACTION_DOWNLOAD_RESUME";
	public static final String ACTION_DOWNLOAD_PAUSE = "ACTION_DOWNLOAD_PAUSE";
	public static final String ACTION_DOWNLOAD_SUCCESS = "ACTION_DOWNLOAD_SUCCESS";
	public static final String ACTION_DOWNLOAD_FAILED = "ACTION_DOWNLOAD_FAILED";
}
