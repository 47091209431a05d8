/*
 * Lists the direct subdirectories of the movie_download storage folder, skipping plain files. It
 * returns an empty list when that folder is missing or is not a directory.
 */
package mobi.raltator.movie.android.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.raltator.framwork.utils.HdFileUtils;

public class DownloadUtils {

	public static List<File> getAllDownloads() {
		List<File> lstFiles = new ArrayList<File>();
		File f = HdFileUtils.getFile("movie_download");
		if (f != null && f.isDirectory()) {
			lstFiles = listFile(lstFiles, f);
		}
		return lstFiles;
	}

	private static List<File> listFile(List<File> lstFileNames, File f) {
		if (f.isDirectory()) {
			File t[] = f.listFiles();
			for (int i = 0; i < t.length; i++) {
				File fn = t[i];
				if(fn!=null && fn.exists()&&fn.isDirectory()) {
					lstFileNames.add(fn);
				}
			}
		}
		return lstFileNames;
	}
}
