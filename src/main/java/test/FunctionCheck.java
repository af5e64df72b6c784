/*
 * Guard implementation whose condition logs the scope and action to standard output and then
 * returns true, so the check passes for any input; both follow-up actions ignore the request and
 * response and return 1.
 */
package test;

import byd.platform.service.ServiceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FunctionCheck implements Check {
    @Override
    public boolean condition(String scope, String action)
            throws ServiceException {
        // Each condition call writes two console lines, one per argument.
        System.out.println("scope:"+scope);
        System.out.println("action:"+action);
        return true;
    }

    @Override
    public int trueAction(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse) throws ServiceException {
        return 1;
    }

    @Override
    public int falseAction(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse) throws ServiceException {
        return 1;
    }

}
