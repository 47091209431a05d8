package mobi.raltator.movie.android.biz.result;

import android.os.Parcelable;

import java.util.Map;

/**
 * 可序列化传递的执行结果接口
 */
public interface ResultDO extends Parcelable {

    /**
     * The value equals the constant's own name, so it reads the same wherever it is logged or
     * compared.
     */
    String ILLEGAL_ARGUMENT_NULL = "ILLEGAL_ARGUMENT_NULL";

    /**
     * 获取结果代码
     */
    int getResultCode();

    /**
     * 结果代码
     * 
     * @param resultCode
     */
    void setResultCode(int resultCode);

    /**
     * 获取错误信息
     */
    String getResultMsg();

    /**
     * 设置错误信息
     * 
     * @param resultMsg
     */
    void setResultMsg(String resultMsg);

    /**
     * 判断是否执行成功
     */
    boolean isSuccess();

    /**
     * 设置是否执行成功
     * 
     * @param success 是否成功标识
     */
    void setSuccess(boolean success);

    /**
     * 获取执行结果的模型对象
     * 
     * @param modelKey：模型KEY
     * @return Object 模型
     */
    Object getModel(String modelKey);

    /**
     * 设置执行结果的模型对象
     * 
     * @param modelKey：模型KEY
     * @param model 模型对象
     */
    void setModel(String modelKey, Object model);

    /**
     * 返回所有模型
     */
    Map<String, Object> getModels();
}
