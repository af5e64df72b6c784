/*
 * Lets the signed-in user change their own password, update their own personal details and
 * subscribe to information.
 */
package byd.platform;

import byd.platform.IBeans.IPersonalInfo;
import byd.platform.service.ServiceException;

/**
 * 用户自我维护
 */
public interface ISelfMaintenance {

    void changePassword(String oldPassword, String newPassword) throws ServiceException;

    void updateSelfInfo(IPersonalInfo info) throws ServiceException;

    void subscribeInfo() throws ServiceException;
}
