/*
 * Implements the result interface as a mutable holder of a success flag, an int code, a message
 * and a map of named models, and lets it travel in an Android Parcel. writeToParcel and
 * readFromParcel must keep the same field order (success, code, message, map), because a Parcel is
 * read back by position. CREATOR rebuilds instances through the private Parcel constructor.
 */
package mobi.raltator.movie.android.biz.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * ResultDO实现
 */
public class ResultSupport implements ResultDO {
    /** 结果代码 */
    private int         resultCode;

    /** 结果信息 */
    private String      resultMsg;

    /** 是否成功标识 */
    private boolean     success = false;

    /**
     * Never reassigned, so getModels returns the live map and changes made through it alter this
     * result; values must be types Parcel.writeMap can write, or writeToParcel fails at runtime.
     */
    private Map<String, Object> models = new HashMap<String, Object>();

    public ResultSupport() {
    }

    /**
     * Only CREATOR calls this; the field initializers have already built the empty map that
     * readFromParcel fills.
     */
    private ResultSupport(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 操作是否成功标识
     * 
     * @param success
     */
    public ResultSupport(boolean success) {
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String getResultMsg() {
        return resultMsg;
    }

    @Override
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public Object getModel(String modelKey) {
        return getModels().get(modelKey);
    }

    @Override
    public void setModel(String modelKey, Object model) {
        getModels().put(modelKey, model);
    }

    @Override
    public Map<String, Object> getModels() {
        return models;
    }

    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(Parcel in) {
        // success was written with writeValue as a boxed Boolean, so it is read back with
        // readValue and cast before code, message and map follow in written order.
        this.success = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.resultCode = in.readInt();
        this.resultMsg = in.readString();
        // Entries are added to the existing, already empty map. The app's class loader finds the
        // app's own Parcelable models.
        in.readMap(models, ResultSupport.class.getClassLoader());
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.success);
        out.writeInt(this.resultCode);
        out.writeString(this.resultMsg);
        out.writeMap(models);
    }

    public static final Parcelable.Creator<ResultSupport> CREATOR =
            new Parcelable.Creator<ResultSupport>() {
                public ResultSupport createFromParcel(Parcel in) {
                    return new ResultSupport(in);
                }

                public ResultSupport[] newArray(int size) {
                    return new ResultSupport[size];
                }
            };
}
