/*
 * A download record saved to the moviedownload table by ActiveAndroid and passed between Android
 * components as a Parcelable. MovieDownloadDao finds a row by pid, or by pid and dramaid when type
 * is 1, copies a newer bean's values in with updateMovie and saves it. equals applies the same
 * pid-or-episode key. The parcel methods write and read the same fields in the same order, and any
 * change to one must be matched in the other.
 */
package mobi.raltator.movie.android.biz.dataobject;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "moviedownload")
public class MovieDownloadBean extends Model implements Parcelable
{
    
    @Column(name = "pid")
    private String pid;
    @Column(name = "name")
    private String name;
    @Column(name = "cover")
    private String cover;
    @Column(name = "viewed")
    private int viewed;
    @Column(name = "video_baidupan")
    private String video_baidupan;
    /**
     * Stored as dramaid, the column the DAO queries to tell episodes of a type 1 entry apart.
     */
    @Column(name = "dramaid")
    private String currentDrama;
    @Column(name = "dramaorder")
    private String currentDramaOrder;
    @Column(name = "allsize")
    private int allsize;
    @Column(name = "downloadsize")
    private int downloadsize;
    @Column(name = "breakpoint")
    private int breakpoint;
    /**
     * Stored under mtype. The value 1 switches both the DAO lookups and equals to the pid plus
     * drama key.
     */
    @Column(name = "mtype")
    private int type;
    
    /**
     * Six distinct status codes, 0 to 5. No field of this class stores them.
     */
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 0;
    
    public static final int DOWNLOAD_STATUS_PAUSE = 1;
    
    public static final int DOWNLOAD_STATUS_RESUME = 2;
    
    public static final int DOWNLOAD_STATUS_DELETE = 3;
    
    public static final int DOWNLOAD_STATUS_FINISH = 4;
    
    public static final int DOWNLOAD_STATUS_NETWORK_UNCONNECTED = 5;
    
    public MovieDownloadBean()
    {
    }
    
    /**
     * Used only by CREATOR to rebuild a bean from a parcel.
     */
    private MovieDownloadBean(Parcel source)
    {
        readFromParcel(source);
    }
    
    /**
     * Copies every column except pid, so the bean it is called on keeps its key and its Model
     * identity. A following save then rewrites that same row with the newer values.
     */
    public void updateMovie(MovieDownloadBean movie)
    {
        this.name = movie.getName();
        this.type = movie.getType();
        this.cover = movie.getCover();
        this.viewed = movie.getViewed();
        this.allsize = movie.getAllsize();
        this.downloadsize = movie.getDownloadsize();
        this.breakpoint = movie.getBreakpoint();
        this.video_baidupan = movie.getVideo_baidupan();
        this.currentDrama = movie.getCurrentDrama();
        this.currentDramaOrder = movie.getCurrentDramaOrder();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * Reads in exactly the order writeToParcel writes: pid, name, type, cover, video_baidupan, the
     * two drama strings, then allsize, breakpoint, downloadsize and viewed. A mismatch would shift
     * every later field.
     */
    private void readFromParcel(Parcel source)
    {
        this.pid = source.readString();
        this.name = source.readString();
        this.type = source.readInt();
        this.cover = source.readString();
        this.video_baidupan = source.readString();
        this.currentDrama = source.readString();
        this.currentDramaOrder = source.readString();
        this.allsize = source.readInt();
        this.breakpoint = source.readInt();
        this.downloadsize = source.readInt();
        this.viewed = source.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.pid);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.cover);
        dest.writeString(this.video_baidupan);
        dest.writeString(this.currentDrama);
        dest.writeString(this.currentDramaOrder);
        dest.writeInt(this.allsize);
        dest.writeInt(this.breakpoint);
        dest.writeInt(this.downloadsize);
        dest.writeInt(viewed);
    }
    
    /**
     * Android uses this to rebuild single beans and arrays of them from a parcel.
     */
    public static final Parcelable.Creator<MovieDownloadBean> CREATOR = new Creator<MovieDownloadBean>()
    {
        
        @Override
        public MovieDownloadBean[] newArray(int size)
        {
            return new MovieDownloadBean[size];
        }
        
        @Override
        public MovieDownloadBean createFromParcel(Parcel source)
        {
            return new MovieDownloadBean(source);
        }
    };
    
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (this == o)
            result = true;
        else if (o != null && getClass() == o.getClass())
        {
            // Example: two type 1 beans with pid "A" and drama ids "3" and "4" are not equal,
            // while with any other type they would be. The type checked is the one on the bean
            // passed in.
            final MovieDownloadBean other = (MovieDownloadBean) o;
            // type 1 entries are told apart by their drama episode as well
            if (other.getType() == 1)
                result = TextUtils.equals(this.pid, other.pid) && TextUtils.equals(this.currentDrama, other.currentDrama);
            else
                result = TextUtils.equals(this.pid, other.pid);
        }
        return result;
    }
    
    public String getPid()
    {
        return pid;
    }
    
    public void setPid(String pid)
    {
        this.pid = pid;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getCover()
    {
        return cover;
    }
    
    public void setCover(String cover)
    {
        this.cover = cover;
    }
    
    public int getViewed()
    {
        return viewed;
    }
    
    public void setViewed(int viewed)
    {
        this.viewed = viewed;
    }
    
    public int getAllsize()
    {
        return allsize;
    }
    
    public void setAllsize(int allsize)
    {
        this.allsize = allsize;
    }
    
    public int getDownloadsize()
    {
        return downloadsize;
    }
    
    public void setDownloadsize(int downloadsize)
    {
        this.downloadsize = downloadsize;
    }
    
    public String getVideo_baidupan()
    {
        return video_baidupan;
    }
    
    public void setVideo_baidupan(String video_baidupan)
    {
        this.video_baidupan = video_baidupan;
    }
    
    public int getBreakpoint()
    {
        return breakpoint;
    }
    
    public void setBreakpoint(int breakpoint)
    {
        this.breakpoint = breakpoint;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public String getCurrentDrama()
    {
        return currentDrama;
    }
    
    public void setCurrentDrama(String currentDrama)
    {
        this.currentDrama = currentDrama;
    }
    
    public String getCurrentDramaOrder()
    {
        return currentDramaOrder;
    }
    
    public void setCurrentDramaOrder(String currentDramaOrder)
    {
        this.currentDramaOrder = currentDramaOrder;
    }
    
}
