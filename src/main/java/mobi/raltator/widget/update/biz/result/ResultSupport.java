/*
 * Holds the outcome of a service call: a success flag that starts true, an optional code and
 * message, and a map of named result objects. It can be passed in a Parcel, where writeToParcel
 * and readFromParcel must use the same field order: success, code, message, map. CREATOR rebuilds
 * instances through the private Parcel constructor.
 */
package mobi.raltator.widget.update.biz.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of ResultDO.
 */
public class ResultSupport  implements ResultDO{
    /**
     * Required by the Parcelable contract; createFromParcel reads the fields back in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<ResultSupport> CREATOR = new Parcelable.Creator<ResultSupport>()
											                          {
											                              public ResultSupport createFromParcel(Parcel in) {
											                                  return new ResultSupport(in);
											                              }                                                          
											                              public ResultSupport[] newArray(int size) {
											                                  return new ResultSupport[size];
											                              }                             
											                          };
	 /**
	  * Defaults to true, so a result built with the no-argument constructor reports success until
	  * setSuccess(false) is called.
	  */
	 private boolean success = true;

     private String resultCode;                                         

     private String resultMsg;

     /**
      * Never reassigned; getModels returns this live map, so changes made through it show up in
      * getModel.
      */
     private Map<String, Object> models = new HashMap<>();
	 
	 public ResultSupport(){
	 }
	 
	 private ResultSupport(Parcel dest) {
	        readFromParcel(dest);
	 }
	 
	 public ResultSupport(boolean success){
	        this.success = success;
	 } 
	 
	public boolean isSuccess() {
		return success;
	}
 
	public void setSuccess(boolean success) {
		this.success = success;
	}
 
	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	
	/**
	 * Returns null for a key that was never set.
	 */
	public Object getModel(String key) {
		return getModels().get(key);
	}

	public void setModel(String key, Object value) {
		getModels().put(key, value);
	}
	
	public Map<String, Object> getModels() {
		return models;
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
     * Reads the result from the parcel.
     */
    protected void readFromParcel(Parcel out) {
    	// Reads back the boxed Boolean written by writeValue(success); the cast unboxes it.
    	success = (Boolean)out.readValue(Boolean.class.getClassLoader());
    	resultCode = out.readString();
    	resultMsg = out.readString();
    	// Fills the existing map instead of replacing it; values must be types that
    	// Parcel.writeMap can write, such as String and Integer.
    	out.readMap(models, ResultSupport.class.getClassLoader());
    }
    
    public void writeToParcel(Parcel dest, int i) {
    	dest.writeValue(success);
    	dest.writeString(resultCode);
    	dest.writeString(resultMsg);
    	dest.writeMap(models);
    }
}
