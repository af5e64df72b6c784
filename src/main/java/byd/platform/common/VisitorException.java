/*
 * Defines the login error codes, all prefixed "login.", and registers each one with a Chinese
 * message and a ServiceException type when the class is initialized. Codes for empty, unknown or
 * duplicate user names, wrong passwords and system or unknown failures are typed
 * illegal_Parameters. The not-logged-in code and the account validity, state and password-age
 * codes are typed operation. getException builds a ServiceException carrying the given code.
 */
package byd.platform.common;

import byd.platform.service.ServiceException;

public class VisitorException {

    /**
     * The login. prefix keeps these codes apart from the user. codes in UserException, which reuse
     * the same short names.
     */
    public static final String USERNAME_NULL = "login.USERNAME_NULL";
    public static final String PASSWORD_NULL = "login.PASSWORD_NULL";
    public static final String USERNAME_NOT_EXIST = "login.USERNAME_NOT_EXIST";
    public static final String PASSWORD_ERROR = "login.PASSWORD_ERROR";
    public static final String MORE_THAN_ONE_USERNAME = "login.MORE_THAN_ONE_USERNAME";
    public static final String USERTYPE_ERROR = "login.USERTYPE_ERROR";
    public static final String SYSTEM_ERROR = "login.SYSTEM_ERROR";
    public static final String NOT_KNOWN_ERROR = "login.NOT_KNOWN_ERROR";
    public static final String NOT_LOGGED_IN = "login.NOT_LOGGED_IN";
    /**
     * The remaining codes describe the account's validity dates, its activation or freeze state
     * and its password age. All of them are registered as operation errors below.
     */
    public static final String FromDateNA = "login.FromDateNA";
    public static final String BeforeValidPeriod = "login.BeforeValidPeriod";
    public static final String ToDateNA = "login.ToDateNA";
    public static final String AfterValidPeriod = "login.AfterValidPeriod";
    public static final String AccountNA = "login.AccountNA";
    public static final String AccountFreezed = "login.AccountFreezed";
    public static final String AccountStateNA = "login.AccountStateNA";
    public static final String PasswordOutOfDate = "login.PasswordOutOfDate";

    static {
        // 参数错误
        ServiceException.registerExceptionCode(USERNAME_NULL, "用户名为空", ServiceException.Type.illegal_Parameters);
        // Every code that reaches this group is a problem with the submitted credentials or the
        // login attempt itself, so all of them share the illegal_Parameters type.
        ServiceException.registerExceptionCode(PASSWORD_NULL, "密码为空", ServiceException.Type.illegal_Parameters);
        ServiceException.registerExceptionCode(USERNAME_NOT_EXIST, "用户名不存在", ServiceException.Type.illegal_Parameters);
        ServiceException.registerExceptionCode(PASSWORD_ERROR, "密码错误", ServiceException.Type.illegal_Parameters);
        ServiceException.registerExceptionCode(MORE_THAN_ONE_USERNAME, "多个用户名存在", ServiceException.Type.illegal_Parameters);
        ServiceException.registerExceptionCode(USERTYPE_ERROR, "用户类型错误", ServiceException.Type.illegal_Parameters);
        ServiceException.registerExceptionCode(SYSTEM_ERROR, "系统错误", ServiceException.Type.illegal_Parameters);
        ServiceException.registerExceptionCode(NOT_KNOWN_ERROR, "未知错误", ServiceException.Type.illegal_Parameters);

        // 操作错误
        ServiceException.registerExceptionCode(NOT_LOGGED_IN, "还没有登录", ServiceException.Type.operation);
        // These eight account checks are registered in the same order as their constants are
        // declared.
        ServiceException.registerExceptionCode(FromDateNA, "该账号未设置有效期开始日期", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(BeforeValidPeriod, "该账号未进入有效期", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(ToDateNA, "该账号未设置有效期结束日期", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(AfterValidPeriod, "该账号已过期", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(AccountNA, "该账号未生效", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(AccountFreezed, "该账号已冻结", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(AccountStateNA, "该账号状态未设置", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(PasswordOutOfDate, "该账号密码过期", ServiceException.Type.operation);
    }

    /**
     * Only builds the exception. Calling this initializes the class and so runs every registration
     * above. Reading the constants alone does not, since they are compile-time constants inlined
     * at their use.
     */
    public static ServiceException getException(String code) {
        return new ServiceException(code);
    }
}
