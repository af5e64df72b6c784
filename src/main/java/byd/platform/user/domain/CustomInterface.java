package byd.platform.user.domain;

/**
 * Custom operation behaviors that are supported or recommended by current
 * system.
 */
public class CustomInterface {
}
