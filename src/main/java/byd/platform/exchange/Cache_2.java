/*
 * Free-use rule built on RunningEnvironment. condition holds for an empty scope, the root,
 * anything under allowPath and the no-permission page.
 */
package byd.platform.exchange;

import byd.platform.IUsedFreelyService;
import byd.platform.common.RunningEnvironment;
import byd.platform.service.ServiceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Cache_2 implements IUsedFreelyService {

    public boolean condition(String scope, String action) throws ServiceException {
        // scope must not be null, because length() is called first. With the defaults, the
        // no-permission URL already starts with allowPath, so the last test adds matches only when
        // the two are configured apart.
        return scope.length() == 0
                || scope.equals("/")
                || scope.startsWith(RunningEnvironment.getAllowPath())
                || scope.startsWith(RunningEnvironment.getNoPermissionURL());
    }

    public int trueAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {
        return Integer.MAX_VALUE - 1;
    }

    public int falseAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {
        return 1;
    }
}
