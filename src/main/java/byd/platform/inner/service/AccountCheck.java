/*
 * Validates a login attempt: it looks the account up by user ID, checks the password if one was
 * supplied, and returns the stored account only if its state is VALID and the current time falls
 * within its valid period. Every other outcome throws.
 */
package byd.platform.inner.service;

import byd.platform.user.domain.Account;
import byd.platform.user.persistence.SysAccessDao;

public class AccountCheck implements IAuthService {

    @Override
    public Account checkAccountAvailable(Account identity) {
        if (identity == null) {
            throw new NullPointerException("账号对象为空");
        }
        String userid = identity.getUserid();
        String password = identity.getPassword();
        if (userid == null || userid.trim().length() == 0) {
            throw new NullPointerException("用户登录账号字段为空");
        }
        try {
            SysAccessDao access = new SysAccessDao();
            identity = access.selectAccount(identity.getUserid());
        } catch (Exception e) {
            throw new RuntimeException("系统错误", e);
        }
        if (identity == null) {
            throw new RuntimeException("用户名不存在");
        }
        // A null supplied password skips this check. Otherwise the stored value is trimmed, then
        // compared with the supplied value as given.
        if (password != null && (identity.getPassword() == null || !identity.getPassword().trim().equals(password))) {
            throw new RuntimeException("登录账号" + userid + "密码错误");
        }
        // UNKNOWN, which setState assigns for unrecognised values, falls to default.
        switch (identity.getState()) {
            case FROZEN:
                throw new RuntimeException("账号状态为冻结");
            case INVALID:
                throw new RuntimeException("账号状态为无效");
            case VALID:
                if (identity.inValidPeriod()) {
                    return identity;
                } else {
                    throw new RuntimeException("账号不在有效期内");
                }
            default:
                throw new RuntimeException("账号状态为未知");
        }
    }
}
