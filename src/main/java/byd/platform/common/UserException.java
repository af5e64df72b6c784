/*
 * Defines user-account error codes prefixed "user." and registers a message and a type for four of
 * them when the class is initialized. getException wraps a code in a ServiceException.
 */
package byd.platform.common;

import byd.platform.service.ServiceException;

public class UserException {

    public static final String PASSWORD_NULL = "user.PASSWORD_NULL";
    public static final String USERNAME_NOT_EXIST = "user.USERNAME_NOT_EXIST";
    public static final String PASSWORD_ERROR = "user.PASSWORD_ERROR";
    public static final String MORE_THAN_ONE_USERNAME = "user.MORE_THAN_ONE_USERNAME";
    public static final String USERTYPE_ERROR = "user.USERTYPE_ERROR";
    public static final String SYSTEM_ERROR = "user.SYSTEM_ERROR";
    public static final String NOT_KNOWN_ERROR = "user.NOT_KNOWN_ERROR";
    public static final String NOT_LOGGED_IN = "user.NOT_LOGGED_IN";

    static {
        ServiceException.registerExceptionCode(NOT_LOGGED_IN, "用户未登录", ServiceException.Type.permission);
        ServiceException.registerExceptionCode(PASSWORD_ERROR, "原密码输入错误", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(PASSWORD_NULL, "新密码不能为空", ServiceException.Type.operation);
        ServiceException.registerExceptionCode(MORE_THAN_ONE_USERNAME, "有多个用户存在该用户名", ServiceException.Type.operation);
    }

    /**
     * Calling this initializes the class and so runs the registrations first. Reading the
     * constants alone does not, because compile-time constants are inlined where they are used.
     */
    public static ServiceException getException(String code) {
        return new ServiceException(code);
    }
}
