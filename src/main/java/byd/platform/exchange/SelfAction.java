/*
 * Gives subclasses the current thread's login credential from RequestContext.
 */
package byd.platform.exchange;

import byd.platform.user.domain.Credential;

public class SelfAction  {

    protected Credential getUserContext(){
        return RequestContext.getUserContext().getLoginInfo();
    }

}
