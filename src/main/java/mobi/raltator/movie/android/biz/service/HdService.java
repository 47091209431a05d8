package mobi.raltator.movie.android.biz.service;

import mobi.raltator.framework.network.HdHttpClient;

/**
 * 定义HappyEnd服务常量
 * <li>ERROR_JSON_PARSER：JSON解析异常
 * <li>ERROR_SERVICE_UNKNOW：未知Service异常
 * <li>ERROR_ACCOUNT_NOTEXIST：用户不存在
 */
public interface HdService {

    /** JSON解析异常 */
    public static final int ERROR_JSON_PARSER = -100;
    /** 未知的service异常 */
    public static final int ERROR_SERVICE_UNKNOW = -101;

    /**
     * -102 <p>
     * 用户不存在
     */
    public static final int ERROR_ACCOUNT_NOTEXIST = -102;

    /**
     * 获取同HappyEnd Server交互的Http Client
     */
    HdHttpClient getHttpClient();

}
