/*
 * A bean with four string columns, stored in the homedata table by ActiveAndroid and passed
 * between Android components as a Parcelable. HomeDataStucture groups these beans in a list under
 * a title and a target. The parcel methods write and read the four strings in the same order, and
 * CREATOR rebuilds beans from that stream.
 */
package mobi.raltator.movie.android.biz.dataobject;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "homedata")
public class YunyingMovieBean extends Model implements Parcelable
{
    
    @Column(name = "pid")
    private String pid;
    @Column(name = "name")
    private String name;
    @Column(name = "cover")
    private String cover;
    @Column(name = "rec_reason")
    private String rec_reason;
    
    public YunyingMovieBean()
    {
    }
    
    /**
     * Used only by CREATOR to rebuild a bean from a parcel.
     */
    private YunyingMovieBean(Parcel source)
    {
        readFromParcel(source);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * Reads in the same order as writeToParcel: pid, name, cover, rec_reason. All four are
     * strings, so a reordering would not fail but would put values into the wrong fields.
     */
    private void readFromParcel(Parcel source)
    {
        this.pid = source.readString();
        this.name = source.readString();
        this.cover = source.readString();
        this.rec_reason = source.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only these four columns are written; nothing from the Model superclass crosses the
        // parcel.
        dest.writeString(this.pid);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.rec_reason);
    }
    
    public static final Parcelable.Creator<YunyingMovieBean> CREATOR = new Creator<YunyingMovieBean>()
    {
        
        @Override
        public YunyingMovieBean[] newArray(int size)
        {
            return new YunyingMovieBean[size];
        }
        
        @Override
        public YunyingMovieBean createFromParcel(Parcel source)
        {
            return new YunyingMovieBean(source);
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
            // Model's own equals must hold first, and then the pids must match ignoring case, as
            // "ab" and "AB" do.
            if (super.equals(o))
            {
                final YunyingMovieBean other = (YunyingMovieBean) o;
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
    
    public String getRec_reason()
    {
        return rec_reason;
    }
    
    public void setRec_reason(String rec_reason)
    {
        this.rec_reason = rec_reason;
    }
    
}
