/*
 * Global-info step whose condition always holds. Its true branch copies the current IUserContext
 * service and its user's ID into the HTTP session.
 */
package byd.platform.exchange;

import byd.platform.IBeans.IPersonalInfo;
import byd.platform.IGlobalInfo;
import byd.platform.IUserContext;
import byd.platform.service.IService;
import byd.platform.service.ServiceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Cache_3 implements IGlobalInfo {

    public boolean condition(String scope, String action) throws ServiceException {
        return true;
    }

    public int trueAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {

        // The service is fetched again for each use, and the session is created if it does not
        // exist yet.
        RequestContext.getRequest().getSession(true).setAttribute("userContext", IService.getService(IUserContext.class));
        
        IUserContext userContext = IService.getService(IUserContext.class);
        IPersonalInfo personalInfo = userContext.getPersonalInfo();
        RequestContext.getRequest().getSession(true).setAttribute("userid", personalInfo.getUserID());
        // username also receives getUserID(), so both attributes hold the same value.
        RequestContext.getRequest().getSession(true).setAttribute("username", personalInfo.getUserID());
        
        return 1;
    }

    public int falseAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {
        return 1;
    }
}
