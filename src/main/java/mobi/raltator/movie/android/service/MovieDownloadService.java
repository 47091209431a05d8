/*
 * Downloads queued movies one at a time in the background, using the records in MovieDownloadDao
 * as the queue. putMovieToDownload adds a record. onStartCommand starts a DownloadMovie task when
 * none is running, and each task picks the next downloadable record when it ends, so the chain
 * runs until nextToDownload finds nothing. Progress, success and failure are announced through
 * broadcasts that carry the download bean. isServiceRunning is the only guard against starting a
 * second chain.
 */
package mobi.raltator.movie.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import mobi.raltator.framework.asynctask.HdAsyncTask;
import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dao.MovieDownloadDao;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.MovieService;

public class MovieDownloadService extends Service {

    /**
     * Stays true while a chain of tasks runs and is cleared only when no further record qualifies.
     */
    boolean isServiceRunning;


    public static final int DOWNLOAD_STATUS_START = 0;
    public static final int DOWNLOAD_STATUS_PAUSE = 1;
    public static final int DOWNLOAD_STATUS_RESUME = 2;

    MovieService movieService;
    MovieDownloadDao movieDao ;
    private final IBinder mBinder = new LocalBinder();
    private BroadcastReceiver downloadReceiver;

    @Override
    public void onCreate() {
        movieService = new MovieService(this);
        movieDao = new MovieDownloadDao();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service, and in that case no
        // download is started here.
        if(intent != null){
            if(!isServiceRunning){
                MovieDownloadBean downloadBean = nextToDownload();
                if(downloadBean==null)
                    isServiceRunning = false;
                else
                    new DownloadMovie(downloadBean).execute();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the first downloadable record in DAO order. If its files are missing, its counters
     * and breakpoint are reset and saved first, so the download starts again from segment 0.
     */
    private MovieDownloadBean nextToDownload(){
        List<MovieDownloadBean> movies = movieDao.getAllMovies();
        for(MovieDownloadBean movieDownloadBean : movies){
            if(canDownload(movieDownloadBean)){
                if(shouldRestartDownload(movieDownloadBean)){
                    movieDownloadBean.setDownloadsize(0);
                    movieDownloadBean.setAllsize(0);
                    movieDownloadBean.setBreakpoint(0);
                    movieDao.addMovie(movieDownloadBean);
                }
                return movieDownloadBean;
            }
        }
        return null;
    }

    /**
     * 判断是否要重新下载这一部电影：
     * 下载目录不存在，或已下载的分段文件在磁盘中有缺失时，需要重新下载。
     */
    private boolean shouldRestartDownload(MovieDownloadBean movie){
        // The folder is named by the same key that DownloadMovie uses when it creates the playlist
        // file.
        File dir = HdFileUtils.getFile("movie_download", HdMovieAppContext.getInstance(this).buildStoreDownloadErrorValue(movie.getPid(), movie.getCurrentDrama()));
        if(dir.exists()){
            // Checks ts_0 up to ts_(downloadsize-1); with downloadsize 3, that means ts_0, ts_1
            // and ts_2.
            for(int i=0;i<movie.getDownloadsize();i++){
                File tsFile = new File(dir,"ts_" + i + ".ts");
                if(!tsFile.exists()){
                    return true;
                }
            }
            return false;
        }else
            return true;
    }

    /**
     * 判断该电影是否可以下载
     * 判断当前下载的数据与所有要下载的数据是否相等，或者是不是主动停止过下载
     */
    public static boolean canDownload(MovieDownloadBean movie){
        // An allsize of 0 means the total is not yet known, so the record counts as pending. A
        // record with allsize 10 and downloadsize 10 is done. A breakpoint of 1 excludes a record
        // whatever its counts.
        return (movie.getAllsize()==0 || movie.getDownloadsize() < movie.getAllsize()) && movie.getBreakpoint() == 0;
    }


    /**
     * 新增下载电影
     */
    public static void putMovieToDownload(MovieBean movieBean){
        // Inserts a record only when none exists for this pid and drama, so an existing record,
        // paused or finished, is left as it is. A null bean does nothing, and the service is not
        // started here.
        MovieDownloadDao movieDao = new MovieDownloadDao();
        if(movieBean!=null){
            MovieDownloadBean movieDownloadBean = movieDao.findMovie(movieBean.getPid(), movieBean.getCurrentDrama());
            if(movieDownloadBean==null){
                movieDownloadBean = new MovieDownloadBean();
                movieDownloadBean.setPid(movieBean.getPid());
                movieDownloadBean.setType(movieBean.getType());
                movieDownloadBean.setCurrentDrama(movieBean.getCurrentDrama());
                movieDownloadBean.setCurrentDramaOrder(movieBean.getCurrentDramaOrder());
                movieDownloadBean.setName(movieBean.getName());
                movieDownloadBean.setCover(movieBean.getPoster());
                movieDownloadBean.setVideo_baidupan(movieBean.getVideo_baidupan());
                movieDao.addMovie(movieDownloadBean);
            }
        }
    }
    /**
     * 下载电影
     */
    private class DownloadMovie extends HdAsyncTask<Object, Integer, ResultSupport> {

        /**
         * This is replaced by a fresh copy from the DAO on each progress update, so onPostExecute
         * saves the latest counts.
         */
        private MovieDownloadBean movieDownloadBean ;

        public DownloadMovie(MovieDownloadBean movieDownloadBean) {
            // Set here on the main thread, so a start command that follows at once sees it.
            isServiceRunning = true;
            this.movieDownloadBean = movieDownloadBean;
            //除掉下载失败记录
            HdMovieAppContext.getInstance(getBaseContext()).removeDownloadErrorMovie(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama());
            //获取正在下载的电影信息
            String storeVlaue = HdMovieAppContext.getInstance(MovieDownloadService.this).buildStoreDownloadErrorValue(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama());
             //设置正在下载的电影
            HdMovieAppContext.getInstance(MovieDownloadService.this).setCurrentDownloadMovie(storeVlaue);
        }

        @Override
        protected ResultSupport doInBackground(Object... params) {
            ResultSupport support;
            try {
                String movieDir = HdMovieAppContext.getInstance(MovieDownloadService.this).buildStoreDownloadErrorValue(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama());
                // The playlist goes to /movie_download/<key>/m_<key>.m3u8, and the segments are
                // written into the same folder.
                File file = HdFileUtils.createFile("/movie_download/"+movieDir+"/m_"+ movieDir + ".m3u8");
                if(file==null)
                    throw new ServiceException(-1,"file is not ready");
                // The time-based query parameter makes each playlist request URL distinct.
                support = movieService.downloadMovie(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama(), movieDownloadBean.getVideo_baidupan()+"?t="+ System.currentTimeMillis(), file, new MovieService.DownloadProgressListener() {
                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onTransfered(int num, int count) {
                        publishProgress(num,count);
                    }
                });
            } catch (ServiceException e) {
                // The exception becomes an unsuccessful result carrying its code and message,
                // which sends onPostExecute down the failure branch.
                L.e(e);
                support = new ResultSupport();
                support.setResultCode(e.getErrorCode());
                support.setResultMsg(e.getMessage());
            }

            return support;
        }

        /**
         * Holds the last percentage broadcast, so a progress intent goes out only when the
         * percentage rises by at least 1.
         */
        private long progressValue = 0;

        @Override
        protected void onProgressUpdate(Integer... progress) {
            //已下载的分段序号:分段总数
            int now = progress[0];
            int fileszie = progress[1];
            //查询数据库中该电影对应的下载信息
            // A record deleted meanwhile is not found, and the task keeps the bean it had.
            MovieDownloadBean stored = movieDao.findMovie(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama());
            //判断如果查询到数据不为空
            if(stored!=null){
                movieDownloadBean = stored;
                //设置已下载的分段数
                movieDownloadBean.setDownloadsize(now);
                //设置分段总数
                movieDownloadBean.setAllsize(fileszie);
                //更新该电影下载信息
                movieDao.addMovie(movieDownloadBean);
                //获取下载进行百分比
                int progressValueNow = (now*100/fileszie);
                  L.d("downloaded:"+now+"/"+fileszie+"---progress:"+progressValueNow);
                if(progressValueNow-progressValue>=1){
                    Intent intent = new Intent("ACTION_DOWNLOAD_PROGRESS");
                    intent.putExtra("movie", movieDownloadBean);
                    sendBroadcast(intent);
                    progressValue = progressValueNow;
                }
            }else {
                progressValue = 0;
            }
        }

        @Override
        protected void onPostExecute(ResultSupport result) {
            if(result==null){
                Toast.makeText(MovieDownloadService.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
            }else if(result.isSuccess()){
                 //判断是否是下载完成的状态。
                if((Integer)result.getModel("status") == MovieDownloadBean.DOWNLOAD_STATUS_FINISH){
                    //除掉下载失败记录
                    HdMovieAppContext.getInstance(getBaseContext()).removeDownloadErrorMovie(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama());
                    //设置当前下载了多少
                    movieDownloadBean.setDownloadsize(movieDownloadBean.getAllsize());
                    movieDao.addMovie(movieDownloadBean);
                    Intent intent = new Intent("ACTION_DOWNLOAD_SUCCESS");
                    intent.putExtra("movie", movieDownloadBean);
                    sendBroadcast(intent);
                }
                //获取下一个要下载的电影
                MovieDownloadBean downloadBean = nextToDownload();
                if(downloadBean==null)
                    isServiceRunning = false;
                else
                    new DownloadMovie(downloadBean).execute();
            }else {
                L.e("服务异常，无法完成下载");
                //设置下载失败的电影
                HdMovieAppContext.getInstance(getBaseContext()).setDownloadErrorMovie(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama());
                Intent intent = new Intent("ACTION_DOWNLOAD_FAILED");
                intent.putExtra("movie", movieDownloadBean);
                sendBroadcast(intent);
                //设置为停止下载状态
                movieDownloadBean.setBreakpoint(1);
                //更新
                movieDao.addMovie(movieDownloadBean);
                MovieDownloadBean downloadBean = nextToDownload();
                if(downloadBean==null)
                    isServiceRunning = false;
                else
                    new DownloadMovie(downloadBean).execute();
            }
        }
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Clients bound in the same process receive the service instance directly.
         */
        public MovieDownloadService getService() {

            return MovieDownloadService.this;
        }
    }
}
