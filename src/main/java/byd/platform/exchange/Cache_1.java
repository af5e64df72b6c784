/*
 * Free-visit rule. condition marks the site root, the login page and the /public/ and
 * /bydmvc/resource/ trees as open without login. trueAction returns Integer.MAX_VALUE - 1 and
 * falseAction returns 1.
 */
package byd.platform.exchange;

import byd.platform.IVisitedFreelyService;
import byd.platform.common.RunningEnvironment;
import byd.platform.service.ServiceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Cache_1 implements IVisitedFreelyService {

    public boolean condition(String scope, String action) throws ServiceException {

        // A null or empty scope counts as free, so a request with no path passes.
        if (scope == null || scope.length() == 0) {//防止出现空字符串
            return true;
        }

        // Example: /public/img/a.png matches but /publicity does not, because the prefix includes
        // the trailing slash.
        return scope.equals("/")
                || scope.equals(RunningEnvironment.loginURL)
                || scope.startsWith("/public/")
                || scope.startsWith("/bydmvc/resource/");
    }

    public int trueAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {
        return Integer.MAX_VALUE - 1;
    }

    public int falseAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {
        return 1;
    }
}
