/*
 * Holds one movie's details as an ActiveAndroid table row that can also be passed between
 * activities as a Parcelable. Scalar fields map to columns. The photo and episode lists are plain
 * fields without columns, carried only through the Parcel, while their JSON text sits in the raw
 * columns. updateMovie copies a fresh copy onto an existing row so it can be saved in place.
 * writeToParcel and the Parcel constructor must walk the fields in the same order.
 */
package mobi.raltator.movie.android.biz.dataobject;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie details from the server, cached in the movie table. MovieDao keeps one row per pid. The
 * photo and episode lists are stored as their raw JSON text and rebuilt from it by MovieService.
 */
@Table(name = "movie")
public class MovieBean extends Model implements Parcelable
{
        @Column(name = "mid")
    private long mid;
    @Column(name = "pid")
    private String pid;
    /**
     * Stored in the "mtype" column, not "type".
     */
    @Column(name = "mtype")
    private int type;
    @Column(name = "name")
    private String name;
    @Column(name = "othername")
    private String othername;
    @Column(name = "poster")
    private String poster;
    @Column(name = "director")
    private String director;
    @Column(name = "region")
    private String region;
    @Column(name = "types")
    private String types;
    @Column(name = "year")
    private String year;
    /**
     * Boxed, so a missing rate can be null here, while the Parcel carries it as a primitive
     * double.
     */
    @Column(name = "rate")
    private Double rate;
    /**
     * The field is desc but the column is "description".
     */
    @Column(name = "description")
    private String desc;
    @Column(name = "blog")
    private String blog;
    @Column(name = "video_yugao")
    private String video_yugao;
    @Column(name = "video_baidupan")
    private String video_baidupan;
    @Column(name = "actors")
    private String actors;
    @Column(name = "rselectedphotos_raw")
    private String rselectedphotos_raw;
    @Column(name = "dramas_raw")
    private String dramas_raw;
    /**
     * The episode now playing, stored in column "dramaid". The player uses it to find a local
     * download and to match play history.
     */
    @Column(name = "dramaid")
    private String currentDrama;
    /**
     * Kept as text, like the episode ids.
     */
    @Column(name = "dramaorder")
    private String currentDramaOrder;
    /**
     * When this is empty or null, the player does not auto-advance at the end of an episode.
     */
    @Column(name = "next_dramaid")
    private String nextDramaid;
    @Column(name = "preview_dramaid")
    private String previewDramaid;
    /**
     * Episode count, stored in column "dramas_all".
     */
    @Column(name = "dramas_all")
    private int dramasall;
    private List<String> rselectedphotos = new ArrayList<String>();
    private List<String> dramas = new ArrayList<String>();
    
    public MovieBean()
    {
    }
    
    /**
     * Used only through CREATOR. The field initializers have already created both lists before
     * this body runs, so readStringList fills them in place.
     */
    private MovieBean(Parcel source)
    {
        this.mid = source.readLong();
        this.pid = source.readString();
        this.type = source.readInt();
        this.name = source.readString();
        this.othername = source.readString();
        this.poster = source.readString();
        this.director = source.readString();
        this.region = source.readString();
        this.types = source.readString();
        this.year = source.readString();
        // A rate written as null arrives as NaN, not null.
        this.rate = source.readDouble();
        this.desc = source.readString();
        this.blog = source.readString();
        this.video_yugao = source.readString();
        this.video_baidupan = source.readString();
        this.actors = source.readString();
        this.rselectedphotos_raw = source.readString();
        this.dramas_raw = source.readString();
        this.currentDrama = source.readString();
        this.currentDramaOrder = source.readString();
        this.nextDramaid = source.readString();
        this.previewDramaid = source.readString();
        this.dramasall = source.readInt();
        // The two lists are read last, matching the last two writes.
        source.readStringList(rselectedphotos);
        source.readStringList(dramas);
    }
    
    /**
     * Copies every column except pid, so saving this row updates it in place.
     */
    public void updateMovie(MovieBean movie)
    {
        // The two in-memory lists are not copied; they keep whatever this object already held.
        this.mid = movie.mid;
        this.type = movie.type;
        this.name = movie.name;
        this.othername = movie.othername;
        this.poster = movie.poster;
        this.director = movie.director;
        this.region = movie.region;
        this.types = movie.types;
        this.year = movie.year;
        this.rate = movie.rate;
        this.desc = movie.desc;
        this.blog = movie.blog;
        this.video_yugao = movie.video_yugao;
        this.video_baidupan = movie.video_baidupan;
        this.actors = movie.actors;
        this.rselectedphotos_raw = movie.rselectedphotos_raw;
        this.dramas_raw = movie.dramas_raw;
        this.currentDrama = movie.currentDrama;
        this.currentDramaOrder = movie.currentDramaOrder;
        this.nextDramaid = movie.nextDramaid;
        this.previewDramaid = movie.previewDramaid;
        this.dramasall = movie.dramasall;
    }
    
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no flags are set.
        return 0;
    }
    
    /**
     * The order here must match the Parcel constructor; rate is written as a plain double.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.mid);
        dest.writeString(this.pid);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.othername);
        dest.writeString(this.poster);
        dest.writeString(this.director);
        dest.writeString(this.region);
        dest.writeString(this.types);
        dest.writeString(this.year);
        // A null rate is written as NaN, because a primitive double cannot hold null.
        dest.writeDouble(this.rate == null ? Double.NaN : this.rate);
        dest.writeString(this.desc);
        dest.writeString(this.blog);
        dest.writeString(this.video_yugao);
        dest.writeString(this.video_baidupan);
        dest.writeString(this.actors);
        dest.writeString(this.rselectedphotos_raw);
        dest.writeString(this.dramas_raw);
        dest.writeString(this.currentDrama);
        dest.writeString(this.currentDramaOrder);
        dest.writeString(this.nextDramaid);
        dest.writeString(this.previewDramaid);
        dest.writeInt(this.dramasall);
        // The lists are written last, after the scalar fields, in the order the constructor reads
        // them.
        dest.writeStringList(rselectedphotos);
        dest.writeStringList(dramas);
    }
    
    /**
     * Android uses this static field to rebuild a MovieBean, for example when the player reads the
     * "movie" extra with getParcelableExtra. newArray returns an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<MovieBean> CREATOR = new Creator<MovieBean>()
    {
        
        @Override
        public MovieBean[] newArray(int size)
        {
            return new MovieBean[size];
        }
        
        @Override
        public MovieBean createFromParcel(Parcel source)
        {
            return new MovieBean(source);
        }
    };
    
    public long getMid()
    {
        return mid;
    }
    
    public void setMid(long mid)
    {
        this.mid = mid;
    }
    
    /**
     * The title key the player passes to every load, download check and history lookup.
     */
    public String getPid()
    {
        return pid;
    }
    
    public void setPid(String pid)
    {
        this.pid = pid;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getOthername()
    {
        return othername;
    }
    
    public void setOthername(String othername)
    {
        this.othername = othername;
    }
    
    public String getPoster()
    {
        return poster;
    }
    
    public void setPoster(String poster)
    {
        this.poster = poster;
    }
    
    public void setDirector(String director)
    {
        this.director = director;
    }
    
    public String getRegion()
    {
        return region;
    }
    
    public void setRegion(String region)
    {
        this.region = region;
    }
    
    public String getTypes()
    {
        return types;
    }
    
    public void setTypes(String types)
    {
        this.types = types;
    }
    
    public String getYear()
    {
        return year;
    }
    
    public void setYear(String year)
    {
        this.year = year;
    }
    
    /**
     * May return null for a row saved without a rate, or NaN for a bean rebuilt from a Parcel.
     */
    public Double getRate()
    {
        return rate;
    }
    
    public void setRate(Double rate)
    {
        this.rate = rate;
    }
    
    public String getDesc()
    {
        return desc;
    }
    
    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    
    public void setBlog(String blog)
    {
        this.blog = blog;
    }
    
    public void setVideo_yugao(String video_yugao)
    {
        this.video_yugao = video_yugao;
    }
    
    /**
     * The network stream the player uses unless a finished local download exists; it is also
     * copied into play history.
     */
    public String getVideo_baidupan()
    {
        return video_baidupan;
    }
    
    public void setVideo_baidupan(String video_baidupan)
    {
        this.video_baidupan = video_baidupan;
    }
    
    public String getActors()
    {
        return actors;
    }
    
    public void setActors(String actors)
    {
        this.actors = actors;
    }
    
    public String getRselectedphotos_raw()
    {
        return rselectedphotos_raw;
    }
    
    public void setRselectedphotos_raw(String rselectedphotos_raw)
    {
        this.rselectedphotos_raw = rselectedphotos_raw;
    }
    
    public String getDramas_raw()
    {
        return dramas_raw;
    }
    
    public void setDramas_raw(String dramas_raw)
    {
        this.dramas_raw = dramas_raw;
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
    
    public String getNextDramaid()
    {
        return nextDramaid;
    }
    
    public void setNextDramaid(String nextDramaid)
    {
        this.nextDramaid = nextDramaid;
    }
    
    public void setPreviewDramaid(String previewDramaid)
    {
        this.previewDramaid = previewDramaid;
    }
    
    public int getDramasall()
    {
        return dramasall;
    }
    
    public void setDramasall(int dramasall)
    {
        this.dramasall = dramasall;
    }
    
    /**
     * The player shows its photo menu item only when this list has entries.
     */
    public List<String> getRselectedphotos()
    {
        return rselectedphotos;
    }
    
    public void setRselectedphotos(List<String> rselectedphotos)
    {
        this.rselectedphotos = rselectedphotos;
    }
    
    /**
     * An empty list marks a film without episodes, and the player then adds no episode list.
     */
    public List<String> getDramas()
    {
        return dramas;
    }
    
    public void setDramas(List<String> dramas)
    {
        this.dramas = dramas;
    }
}
