/*
 * A watch-history record saved to the moviehistory table by ActiveAndroid and passed between
 * Android components as a Parcelable. MovieHistoryDao keys rows by pid, copies newer values in
 * with updateMovie and orders rows by watch_time. Comparing movie_hold with movie_duration tells
 * whether a movie was watched to its end. The parcel methods must keep writing and reading the
 * same fields in the same order.
 */
package mobi.raltator.movie.android.biz.dataobject;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "moviehistory")
public class MovieHistoryBean extends Model implements Parcelable
{
    
    /**
     * A nullable Long, unlike the primitive columns, which is why the parcel methods carry it with
     * writeValue and readValue.
     */
    @Column(name = "mid")
    private Long mid;
    @Column(name = "pid")
    private String pid;
    @Column(name = "name")
    private String name;
    @Column(name = "cover")
    private String cover;
    @Column(name = "video_baidupan")
    private String video_baidupan;
    /**
     * Stored as movie_hold. MovieHistoryDao counts a row as unfinished when this is below
     * movie_duration.
     */
    @Column(name = "movie_hold")
    private long holdPoint;
    @Column(name = "movie_duration")
    private long duration;
    /**
     * Stored as watch_time, the sort key for the history list and for the latest entry.
     */
    @Column(name = "watch_time")
    private long watchTime;
    @Column(name = "dramaid")
    private String currentDrama;
    @Column(name = "dramaorder")
    private String currentDramaOrder;
    @Column(name = "mtype")
    private int type;
    
    public MovieHistoryBean()
    {
    }
    
    /**
     * Used only by CREATOR to rebuild a bean from a parcel.
     */
    private MovieHistoryBean(Parcel source)
    {
        readFromParcel(source);
    }
    
    /**
     * Copies every column except mid and pid, so the row keeps its key. The next save rewrites it
     * with the latest position, duration and watch time.
     */
    public void updateMovie(MovieHistoryBean movie)
    {
        this.name = movie.getName();
        this.type = movie.getType();
        this.cover = movie.getCover();
        this.duration = movie.getDuration();
        this.holdPoint = movie.getHoldPoint();
        this.video_baidupan = movie.getVideo_baidupan();
        this.watchTime = movie.getWatchTime();
        this.currentDrama = movie.getCurrentDrama();
        this.currentDramaOrder = movie.getCurrentDramaOrder();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * The field order must match writeToParcel exactly, starting with mid as a value that may be
     * null.
     */
    private void readFromParcel(Parcel source)
    {
        this.mid = (Long) source.readValue(Long.class.getClassLoader());
        this.pid = source.readString();
        this.name = source.readString();
        this.type = source.readInt();
        this.cover = source.readString();
        this.video_baidupan = source.readString();
        this.holdPoint = source.readLong();
        this.duration = source.readLong();
        this.watchTime = source.readLong();
        this.currentDrama = source.readString();
        this.currentDramaOrder = source.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.mid);
        dest.writeString(this.pid);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.cover);
        dest.writeString(this.video_baidupan);
        dest.writeLong(this.holdPoint);
        dest.writeLong(this.duration);
        dest.writeLong(this.watchTime);
        dest.writeString(this.currentDrama);
        dest.writeString(this.currentDramaOrder);
    }
    
    public static final Parcelable.Creator<MovieHistoryBean> CREATOR = new Creator<MovieHistoryBean>()
    {
        
        @Override
        public MovieHistoryBean[] newArray(int size)
        {
            return new MovieHistoryBean[size];
        }
        
        @Override
        public MovieHistoryBean createFromParcel(Parcel source)
        {
            return new MovieHistoryBean(source);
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
            // The beans are equal only when Model's own equals also holds and the pids match
            // ignoring case, so pids "ab" and "AB" can match.
            if (super.equals(o))
            {
                final MovieHistoryBean other = (MovieHistoryBean) o;
                result = pid.equalsIgnoreCase(other.pid);
            }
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
    
    public Long getMid()
    {
        return mid;
    }
    
    public void setMid(Long mid)
    {
        this.mid = mid;
    }
    
    public String getVideo_baidupan()
    {
        return video_baidupan;
    }
    
    public void setVideo_baidupan(String video_baidupan)
    {
        this.video_baidupan = video_baidupan;
    }
    
    public long getDuration()
    {
        return duration;
    }
    
    public void setDuration(long duration)
    {
        this.duration = duration;
    }
    
    public long getHoldPoint()
    {
        return holdPoint;
    }
    
    public void setHoldPoint(long holdPoint)
    {
        this.holdPoint = holdPoint;
    }
    
    public long getWatchTime()
    {
        return watchTime;
    }
    
    public void setWatchTime(long watchTime)
    {
        this.watchTime = watchTime;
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
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
}
