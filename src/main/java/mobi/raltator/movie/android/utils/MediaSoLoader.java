/*
 * Resolves a resource id to a file path in a disc cache, as one shared loader built on the
 * resource-loading base class. init must supply the configuration first, since every path method
 * reads its caches. The memory step always yields null. The local step returns an existing cached
 * path, falling back to a reserve cache, and the remote step fills the main cache entry by HTTP
 * download or by copying a local file.
 */
package mobi.raltator.movie.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import mobi.raltator.framework.network.HdHttpClient;
import mobi.raltator.framework.network.HdHttpRequestException;
import mobi.raltator.framework.network.HdHttpResponseException;
import mobi.raltator.framework.resourceloader.HdAbstractResourceLoader;
import mobi.raltator.framework.resourceloader.ResourceConfiguration;
import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.framwork.utils.L;

public class MediaSoLoader extends HdAbstractResourceLoader<String, Long> {

	private static MediaSoLoader audioLoader;
	private ResourceConfiguration configuration;
	private HdHttpClient httpClient = new HdHttpClient();
	/**
	 * Creates the single instance on first call. A later init replaces the configuration for every
	 * caller.
	 */
	public static MediaSoLoader getInstance() {
		if (audioLoader == null) {
			audioLoader = new MediaSoLoader();
		}
		return audioLoader;
	}

	private MediaSoLoader() {

	}

	public void init(ResourceConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	protected String loadResourceFromMemory(String resourceId) {

		return null;
	}

	/**
	 * Returns the main cache path whether or not the file exists. loadResourceFromLocal instead
	 * checks existence and may switch to the reserve cache.
	 */
	public String getResourceFullPath(String resourceId) {
		File resFile = configuration.discCache.get(resourceId);
		return resFile.getPath();
	}

	@Override
	protected String  loadResourceFromLocal(String resourceId) {
	File resFile = configuration.discCache.get(resourceId);
	File resFileParent = resFile.getParentFile();
	// Fall back to the reserve cache when the main cache directory is unusable
	if (null == resFileParent || !resFileParent.exists() && !resFileParent.mkdirs()) {
		resFile = configuration.reserveDiscCache.get(resourceId);
		resFileParent = resFile.getParentFile();
		// The reserve directory is created if missing, but the result of mkdirs is not checked.
		// The existence test below decides the outcome.
		if (null != resFileParent) {
			if (!resFileParent.exists())
				resFileParent.mkdirs();
		}
	}
	// Only an existing file counts as a local hit; otherwise the method returns null.
	if (resFile != null && resFile.exists()) {
		try {
			return resFile.getPath();
		} catch (Exception e) {
			L.e(e);
		}

	}

	return null;
}

	@Override
	protected String loadResourceFromRemote(String resourceId,
			HdAbstractResourceLoader<String, Long>.HdResourceLoaderTask task) {
		File file = configuration.discCache.get(resourceId);
		try {
			// Only http and https ids are downloaded. Any other id is taken as a local file path
			// and copied into the cache location.
			if ( resourceId.startsWith("http://") || resourceId.startsWith("https://")) {
				httpClient.download(resourceId,
							file.getPath());
			} else {
				HdFileUtils.copyFile(resourceId,
						file.getPath());
			}
		} catch (HdHttpRequestException e) {
			// Each failure is logged and turned into null, so the caller sees a failed load rather
			// than an exception.
			L.e(e);
			return null;
		} catch (HdHttpResponseException e) {
			L.e(e);
			return null;
		} catch (Exception e) {
			L.e(e);
			return null;
		}
		// A path is returned only if the transfer actually left the file in place.
		if (file != null && file.exists()) {
			try {
				return file.getPath();				
			} catch (Exception e) {
				L.e( e);

			}

		}
		return null;
	}


	/**
	 * Reads a whole file into memory. The loop keeps calling read until the buffer is full or the
	 * stream ends, because one read may return fewer bytes. A short total returns null.
	 */
	private static  byte[] getByte(File file) throws Exception {
		byte[] buffer = null;
		if (file != null) {
			InputStream is = new FileInputStream(file);
			int length =(int) file.length();
			if (length > Integer.MAX_VALUE) { 
				L.e("this file is max ");
				return null;
			}
			buffer = new byte[length];
			int offset = 0;
			int numRead = 0;
			while ((offset < buffer.length) && ((numRead = is.read(buffer, offset, buffer.length - offset)) >= 0)) {
				offset += numRead;
			}
			if (offset < buffer.length) {
				L.e("file length is error");
				return null;
			}
			is.close();
		}
		return buffer;
	}
}
