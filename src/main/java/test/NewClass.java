/*
 * Command-line entry point that builds an account with a user id, then asks the platform
 * self-maintenance service to change a password from an old value to a new one.
 */
package test;

import byd.platform.ISelfMaintenance;
import byd.platform.service.IService;
import byd.platform.service.ServiceException;
import byd.platform.user.domain.Account;

public class NewClass {
    
    public static void main (String ...args) throws ServiceException
    {
        
        Account account = new Account();
        account.setUserid("100001");
        
        String password_new = "password_new";
        String password_old = "password_old";
        // The service is fetched by its interface class; any ServiceException propagates out of
        // main.
        IService.getService(ISelfMaintenance.class).changePassword(password_old, password_new);
    }

}
