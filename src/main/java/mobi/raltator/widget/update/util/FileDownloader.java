/*
 * Downloads a file over HTTP on its own thread into app storage and reports progress, completion
 * and failure to one listener through a Handler on the main looper, so each callback runs on the
 * UI thread. startDownload spawns the thread, which calls download() to stream the response into
 * saveFile. It then posts onDownloaded, or on an IOException deletes the partial file and posts
 * onFailed. The listener field is read when each posted Runnable runs, so it is set before
 * startDownload.
 */
package mobi.raltator.widget.update.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载安装包到"apkName_apkVersion.apk"，进度和结果在主线程回调
 */
public class FileDownloader {
    private final String downloadURL;
    private final File saveFile;
    /**
     * Bound to the main looper whatever thread builds this object, so posts from the worker thread
     * run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDownloadListener listener;

    public FileDownloader(Context context, String downloadURL, String apkName, String apkVersion) {
        this.downloadURL = downloadURL;
        File dir = context.getExternalFilesDir(null);
        // Prefers the app's external files directory and falls back to the internal one when
        // getExternalFilesDir returns null, as it does when external storage is unavailable;
        // apkName "movie" with apkVersion "2.1" gives movie_2.1.apk.
        this.saveFile = new File(dir != null ? dir : context.getFilesDir(), apkName + "_" + apkVersion + ".apk");
    }

    public File getSaveFile() {
        return saveFile;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void startDownload() {
        new Thread("FileDownloader") {
            @Override
            public void run() {
                try {
                    download();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloaded(saveFile);
                        }
                    });
                } catch (IOException e) {
                    // Removes the partly written file before reporting, so a failed run leaves no
                    // truncated package at saveFile; only IOException is caught here.
                    saveFile.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(saveFile);
                        }
                    });
                }
            }
        }.start();
    }

    private void download() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadURL).openConnection();
        try {
            // Any status other than 200 is raised as an IOException, which sends the run down the
            // failure path in startDownload.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            saveFile.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(saveFile);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int reported = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Percent of bytes so far against the declared length; with a 20000-byte body,
                    // a full first read of 8192 bytes gives 819200 / 20000 = 40. When the server
                    // sends no length, getContentLength gives -1 and the value stays 0.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // reported starts at -1, so the first read always posts; after that a post
                    // happens only when the whole percent changes, at most 101 times while done
                    // stays within total.
                    if (percent != reported) {
                        reported = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloading(percent);
                            }
                        });
                    }
                }
            } finally {
                // Closes the file before the network stream; the outer finally still disconnects
                // when the status check threw.
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Callbacks arrive on the main thread; onDownloading gets a whole percent, and onFailed
     * receives saveFile after it has been deleted.
     */
    public interface OnDownloadListener {
        void onDownloading(int progress);

        void onDownloaded(File file);

        void onFailed(File file);
    }
}
