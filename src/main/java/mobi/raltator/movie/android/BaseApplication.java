/*
 * Runs the app's start-up in a fixed order. It stores the static instance, loads
 * appConfig.properties into HdConfig and initialises LanguageSettingUtil, so getInstance works
 * afterwards. It then configures the global ImageLoader, gives MediaSoLoader a disk cache in the
 * internal files directory, initialises ActiveAndroid, and last clears cached home data on a first
 * install. quitApp sends the local quit broadcast that the base activities handle.
 */
package mobi.raltator.movie.android;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import mobi.raltator.framework.config.HdConfig;
import mobi.raltator.framework.resourceloader.ResourceConfiguration;
import mobi.raltator.framework.resourceloader.cache.disc.naming.OriginalNameGenerator;
import mobi.raltator.framwork.utils.LanguageSettingUtil;
import mobi.raltator.movie.android.utils.MediaSoLoader;

public class BaseApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static BaseApplication instance;

	public static final String DEFAULT_PROPERTY_FILENAME = "appConfig.properties";

	public static final int PROFILE_FROM_SERVER = 0;
	public static final int PROFILE_FROM_LOCAL = 1;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		// 加载配置文件
		HdConfig.getInstance().loadProperties(BaseApplication.class.getResourceAsStream(DEFAULT_PROPERTY_FILENAME));

		// 读取保存的语言设置
		LanguageSettingUtil.init(this);

		// Create global configuration and initialize ImageLoader with this
		// configuration
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.ARGB_8888).build();

		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Disk-cached images are scaled to at most 1200 by 1200 pixels and saved as PNG, which
		// ignores the quality value of 100. The LRU memory cache holds 2 * 1024 * 1024 = 2097152
		// bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.discCacheExtraOptions(AppConstants.MAX_IMAGE_SIZE, AppConstants.MAX_IMAGE_SIZE, Bitmap.CompressFormat.PNG, 100)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir)).imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder()).defaultDisplayImageOptions(defaultOptions).enableLogging().build();

		ImageLoader.getInstance().init(config);

		File resourcePreCacheDir = getFilesDir();
		// If getFilesDir returns null, MediaSoLoader is left uninitialised.
		if (resourcePreCacheDir != null) {
			ResourceConfiguration resourcePreConductConfig = new ResourceConfiguration.Builder(getApplicationContext())
					.discCache(new mobi.raltator.framework.resourceloader.cache.disc.impl.UnlimitedDiscCache(
							resourcePreCacheDir, new OriginalNameGenerator())).build();

			MediaSoLoader.getInstance().init(resourcePreConductConfig);
		}

		// 初始化数据库
		ActiveAndroid.initialize(this);

		// 检查升级
		upgrade();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Android does not call onTerminate on production devices, so this dispose is not
		// guaranteed to run.
		ActiveAndroid.dispose();
	}

	/**
	 * 发送退出系统广播
	 */
	public void quitApp() {
		// The intent carries no "from" extra, so each base activity that receives it kills the
		// process.
		Intent intent = new Intent(AppConstants.QUITAPP_ACTION);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 首次安装时清除旧的首页缓存数据，防止返回不兼容数据
	 */
	private void upgrade() {
		// getFirstInstall defaults to true. Storing false after the home cache is reset to ""
		// makes the reset happen only once, until the system preferences are cleared.
		if (HdMovieAppContext.getInstance(this).getFirstInstall()) {
			HdMovieAppContext.getInstance(this).setCacheHomeDatas("");
			HdMovieAppContext.getInstance(this).setFirstInstall(false);
		}
	}
}
