/*
 * Converts a password supplied from outside into the format the user store keeps.
 */
package byd.platform;

/**
 * 把外部密码转换为用户中心保存的形式
 */
public interface PasswordTransformer {

    String EPP2UserBase(String password_EPP);
}
