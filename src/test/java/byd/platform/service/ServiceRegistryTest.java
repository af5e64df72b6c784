/*
 * Checks that IService.getService finds a PasswordTransformer and that its EPP2UserBase gives the
 * lowercase MD5 hex digest, here of "abc".
 */
package byd.platform.service;

import static org.junit.Assert.assertEquals;

import byd.platform.PasswordTransformer;

import org.junit.Test;

public class ServiceRegistryTest {

    @Test
    public void passwordTransformerIsFoundThroughTheRegistryAndGivesMd5Hex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                IService.getService(PasswordTransformer.class).EPP2UserBase("abc"));
    }
}
