package mobi.raltator.widget.update.biz.result;

import android.os.Parcelable;

import java.util.Map;

public interface ResultDO extends Parcelable {

    public static final String ILLEGAL_ARGUMENT_NULL = "ILLEGAL_ARGUMENT_NULL";

    /**
     * method for get the success status
     * 
     * @return success
     */
    public boolean isSuccess();

    /**
     * method for set the success status
     *
     * @param issuccess
     */
    public void setSuccess(boolean issuccess);

    /**
     * method for get the errorCode
     * 
     * @return
     */
    public String getResultCode();

    /**
     * method for get the errorDesc
     * 
     * @return
     */
    public String getResultMsg();

    /**
     * method for set the errorCode
     * 
     * @param errcode
     */
    public void setResultCode(String errcode);

    /**
     * method for set the errorDesc
     * 
     * @param errdesc
     */
    public void setResultMsg(String errdesc);

    /**
     * method for get the models under the key
     * 
     * @param key
     * @return
     */
    public Object getModel(String key);

    /**
     * method for set the models
     * 
     * @param key
     * @param model
     */
    public void setModel(String key, Object model);

    /**
     * method for get the models
     * 
     * @return the models
     */
    public Map<String, Object> getModels();
}
