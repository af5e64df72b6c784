/*
 * Checked exception whose message is looked up by code. Codes registered earlier through
 * registerExceptionCode give their stored message, and any other code becomes the message itself.
 */
package byd.platform.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务异常，以登记过的异常代码报告其信息
 */
public class ServiceException extends Exception {

    public static enum Type {

        permission,
        operation,
        illegal_Parameters
    }

    private static final Map<String, String> messages = new ConcurrentHashMap<String, String>();

    public ServiceException(String code) {
        // With "E1" registered as "bad input", new ServiceException("E1") has message "bad input",
        // while an unregistered code such as "用户未登录" is its own message.
        super(messages.containsKey(code) ? messages.get(code) : code);
    }

    public static void registerExceptionCode(String code, String message, Type type) {
        messages.put(code, message);
    }

    /**
     * Uses Throwable.initCause, so it can be called only once, and only if no cause was set
     * before; otherwise it throws IllegalStateException.
     */
    public void setOriginalException(Throwable cause) {
        initCause(cause);
    }
}
