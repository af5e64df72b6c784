package byd.platform.user.domain;

/**
 * prototype for the future.
 *
 * Handle with multi role sensitive
 */
public class PermissionGroup {
}
