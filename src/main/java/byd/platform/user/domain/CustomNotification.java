package byd.platform.user.domain;

/**
 * Custom operation behavior notifications and the behaviors need to be
 * implemented automatically by system.
 */
public class CustomNotification {
}
