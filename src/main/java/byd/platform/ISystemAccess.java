/*
 * Signs a user in and out by user id and password, outside any HTTP request.
 */
package byd.platform;

import byd.platform.service.ServiceException;

/**
 * 非web方式的系统登录
 */
public interface ISystemAccess {

    void login(String username, String password) throws ServiceException;

    void logout(String userid) throws ServiceException;
}
