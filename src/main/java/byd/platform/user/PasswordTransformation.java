/*
 * Converts a password to the form stored by the user base by delegating to Encrypt.getMD5HEX.
 */
package byd.platform.user;

import byd.platform.PasswordTransformer;
import byd.platform.service.IService;
import byd.platform.user.persistence.Encrypt;

public class PasswordTransformation implements PasswordTransformer {

    @Override
    public String EPP2UserBase(String password_EPP) {
        return Encrypt.getMD5HEX(password_EPP);
    }

    public static void main(String... args) {
        String password_EPP = "";
        // Obtains the registered transformer through IService and runs it once, discarding the
        // result.
        PasswordTransformer encryptSecret = IService.getService(PasswordTransformer.class);
        encryptSecret.EPP2UserBase(password_EPP);
    }
}
