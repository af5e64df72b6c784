/*
 * Guard service that also signs a user in by name and password and signs one or more user ids out.
 */
package byd.platform;

import byd.platform.service.ServiceException;

/**
 * 用户身份验证
 */
public interface IAuthenticationService extends IGuardService {

    void login(String username, String password) throws ServiceException;

    void logout(String... userid) throws ServiceException;
}
