/*
 * A guard tests a scope and action, then runs one of its two actions on the HTTP exchange, and the
 * int it returns tells the caller how to go on.
 */
package byd.platform;

import byd.platform.service.ServiceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Guard拦截服务：condition为真执行trueAction，否则执行falseAction。
 * 返回值 1：下一个服务；0：再次执行本服务；2147483646：跳过其余服务；2147483647：结束请求
 */
public interface IGuardService {

    boolean condition(String scope, String action) throws ServiceException;

    int trueAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException;

    int falseAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException;
}
