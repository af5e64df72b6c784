package byd.platform.user.domain;

/**
 * 第三方访问客户端记录 
 */
public class VisitorClient {
}
