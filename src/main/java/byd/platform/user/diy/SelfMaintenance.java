/*
 * Lets a signed-in user change their own password and personal details, taking the user ID from
 * the current user context rather than from arguments. A password change hashes the old password
 * and validates the account through IAuthService. It then checks the new password's make-up and
 * stores its hash with a fresh password date.
 */
package byd.platform.user.diy;

import byd.platform.IBeans.IPersonalInfo;
import byd.platform.ISelfMaintenance;
import byd.platform.common.UserException;
import byd.platform.exchange.SelfAction;
import byd.platform.inner.service.IAuthService;
import byd.platform.service.IService;
import byd.platform.service.ServiceException;
import byd.platform.user.domain.Account;
import byd.platform.user.persistence.Encrypt;
import byd.platform.user.persistence.SysAccessDao;

import java.sql.SQLException;
import java.util.Date;
import java.util.regex.Pattern;

public class SelfMaintenance extends SelfAction implements ISelfMaintenance {

    @Override
    public void changePassword(String oldPassword, String newPassword) throws ServiceException {
        String userid = getUserContext().getUserid();
        if (userid == null) {
            throw UserException.getException(UserException.NOT_LOGGED_IN);
        }
        if (oldPassword == null || oldPassword.trim().equals("")) {
            throw UserException.getException(UserException.PASSWORD_NULL);
        }
//        加密老密码，与数据库的进行一次匹配
        oldPassword = Encrypt.getMD5Value(oldPassword);
        Account account = new Account();
        account.setUserid(userid);
        account.setPassword(oldPassword);
        // 检查登陆账号是否正确
        account = IService.getService(IAuthService.class).checkAccountAvailable(account);
        // checkAccountAvailable already rejects a wrong password, so this repeats the comparison
        // on the returned account's stored value.
        String savedPassword = account.getPassword();
        if (savedPassword == null || !savedPassword.trim().equals(oldPassword)) {
            throw new RuntimeException("登录账号" + userid + "密码错误");
        }
        // check password style
        checkPasswordFormat(newPassword);
        // The format is checked on the plain text before hashing, because the digest would not
        // carry the required character classes.
        newPassword = Encrypt.getMD5Value(newPassword);
        account.setPassword(newPassword);
        // Resetting the password date restarts the expiry window that Account.needUpdatePassword
        // measures.
        account.setPwdBirthday(new Date());
        SysAccessDao userDao = new SysAccessDao();
        userDao.updateUser(account);
        getUserContext().setAccount(account);
    }

    public void checkPasswordFormat(String newPassword) {
        if (newPassword == null || newPassword.trim().length() == 0) {
            throw new RuntimeException("密码为空");
        }
        newPassword = newPassword.trim();
        // Each class must occur at least once in the trimmed text: a digit, a lower-case letter,
        // an upper-case letter and a non-word character. Underscore counts as a word character, so
        // "Abc1_" fails while "Abc1!" passes.
        if (Pattern.matches(".*\\d+.*", newPassword)
            && Pattern.matches(".*[a-z]+.*", newPassword)
            && Pattern.matches(".*[A-Z]+.*", newPassword)
            && Pattern.matches(".*\\W+.*", newPassword)) {
            return;
        } else {
            throw new RuntimeException("密码中必须包含大写字母、小写字母、数字及字母数字以外的其他字符");
        }

    }

    @Override
    public void updateSelfInfo(IPersonalInfo info) throws ServiceException {
        String userid = getUserContext().getUserid();
        if (userid == null) {
            throw UserException.getException(UserException.NOT_LOGGED_IN);
        }
        // 只能维护本人的信息
        IPersonalInfo own = info.clone();
        // Overwriting the ID on the clone limits the update to the signed-in user's own record.
        own.setUserID(userid);
        try {
            new SysAccessDao().updatePersonalInfo(own);
        } catch (SQLException ex) {
            // SQL failures surface as a SYSTEM_ERROR ServiceException carrying the original
            // exception.
            ServiceException e = UserException.getException(UserException.SYSTEM_ERROR);
            e.setOriginalException(ex);
            throw e;
        }
    }

    @Override
    public void subscribeInfo() throws ServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
