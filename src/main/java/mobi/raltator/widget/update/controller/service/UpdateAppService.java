/*
 * Update-check service: given a URL, it returns the server's latest-version details or throws
 * ServiceException.
 */
package mobi.raltator.widget.update.controller.service;

import mobi.raltator.widget.update.biz.exception.ServiceException;
import mobi.raltator.widget.update.biz.result.ResultSupport;

/**
 * 应用更新相关服务
 * 
 */
public interface UpdateAppService extends HttpService {

	ResultSupport checkNewVersion(String url) throws ServiceException;

}
