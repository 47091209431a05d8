/*
 * A plain Parcelable holder with string fields, two int fields and two string lists. Unlike the
 * beans that extend Model, it has no table annotation and is never saved. It moves between Android
 * components by writing its fields into a Parcel and rebuilding them through CREATOR in the same
 * order.
 */
package mobi.raltator.movie.android.biz.dataobject;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YunyingDramaBean implements Parcelable
{
    /**
     * The only field that equals compares.
     */
    private String pid;
    private String name;
    private String cover;
    private String rec_reason;
    private List<String> dramas;
    private List<String> photos;
    private int hasAll;
    private int type;
    
    public YunyingDramaBean()
    {
    }
    
    /**
     * Used only by CREATOR to rebuild a bean from a parcel.
     */
    private YunyingDramaBean(Parcel source)
    {
        readFromParcel(source);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * Reads the strings first, then hasAll and type, then photos before dramas, mirroring
     * writeToParcel. Each list is read into a fresh ArrayList, so after a round trip neither list
     * field is null.
     */
    private void readFromParcel(Parcel source)
    {
        this.pid = source.readString();
        this.name = source.readString();
        this.cover = source.readString();
        this.rec_reason = source.readString();
        this.hasAll = source.readInt();
        this.type = source.readInt();
        this.photos = new ArrayList<String>();
        source.readStringList(photos);
        this.dramas = new ArrayList<String>();
        source.readStringList(dramas);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.pid);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.rec_reason);
        dest.writeInt(this.hasAll);
        dest.writeInt(this.type);
        // photos is written before dramas. Reordering only one side would swap the two lists on
        // arrival.
        dest.writeStringList(this.photos);
        dest.writeStringList(this.dramas);
    }
    
    public static final Parcelable.Creator<YunyingDramaBean> CREATOR = new Creator<YunyingDramaBean>()
    {
        
        @Override
        public YunyingDramaBean[] newArray(int size)
        {
            return new YunyingDramaBean[size];
        }
        
        @Override
        public YunyingDramaBean createFromParcel(Parcel source)
        {
            return new YunyingDramaBean(source);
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
            final YunyingDramaBean other = (YunyingDramaBean) o;
            // Pids compare ignoring case, so "ab" and "AB" are equal. No other field counts.
            result = pid.equalsIgnoreCase(other.pid);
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
    
    public List<String> getDramas()
    {
        return dramas;
    }
    
    public void setDramas(List<String> dramas)
    {
        this.dramas = dramas;
    }
    
    public List<String> getPhotos()
    {
        return photos;
    }
    
    public void setPhotos(List<String> photos)
    {
        this.photos = photos;
    }
    
    public int getHasAll()
    {
        return hasAll;
    }
    
    public void setHasAll(int hasAll)
    {
        this.hasAll = hasAll;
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
