package byd.platform.user.domain;

/**
 * User actively subscribes some interesting specialties.
 */
public class CustomSubscription {
}
