package byd.platform.user.domain;

/**
 * User's interaction behavior
 */
public class CustomBehavior {
}
