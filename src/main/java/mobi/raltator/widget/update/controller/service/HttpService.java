/*
 * Common contract for services that expose the HdHttpClient they send requests through.
 */
package mobi.raltator.widget.update.controller.service;

import mobi.raltator.framework.network.HdHttpClient;

/**
 * 服务基接口
 * 
 */
public interface HttpService {
    HdHttpClient getHttpClient();
}
