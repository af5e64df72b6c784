/*
 * Validates and trims a login pair, hashes the password with MD5 and passes the resulting account
 * to RequestContext.systemToUser. Any failure there is rethrown as a NOT_KNOWN_ERROR service
 * exception that carries the cause. Logout clears the user id in the current user context's login
 * credential.
 */
package byd.platform.exchange;

import byd.platform.ISystemAccess;
import byd.platform.common.VisitorException;
import byd.platform.service.ServiceException;
import byd.platform.user.domain.Account;
import byd.platform.user.persistence.Encrypt;

public class SystemAccess implements ISystemAccess
{
    public void login(String username,String password)throws ServiceException
    {
        if(username==null||username.trim().equals(""))
            throw VisitorException.getException(VisitorException.USERNAME_NULL);
        if(password==null||password.trim().equals(""))
            throw VisitorException.getException(VisitorException.PASSWORD_NULL);
        // Trimming happens only after the blank checks, so a password of spaces is rejected rather
        // than hashed, and the MD5 value is taken from the trimmed text.
        username=username.trim();
        password=password.trim();
        password=Encrypt.getMD5Value(password);
        Account account=new Account();
        account.setUserid(username);
        account.setPassword(password);
        try
        {
            RequestContext.systemToUser(account);
        }
        catch(Exception e)
        {
            ServiceException ex=VisitorException.getException(VisitorException.NOT_KNOWN_ERROR);
            ex.setOriginalException(e);
            throw ex;
        }
    }
    
    public void logout(String userid)throws ServiceException
    {
        RequestContext.getUserContext().getLoginInfo().setUserid(null);
    }
}
