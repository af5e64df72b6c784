package byd.platform.service;

import static org.junit.Assert.assertEquals;

import byd.platform.PasswordTransformer;
import byd.platform.common.UserException;
import byd.platform.common.VisitorException;

import org.junit.Test;

public class ServiceRegistryTest {

    @Test
    public void passwordTransformerIsFoundThroughTheRegistryAndGivesMd5Hex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                IService.getService(PasswordTransformer.class).EPP2UserBase("abc"));
    }

    @Test
    public void registeredCodesReportTheirTexts() {
        assertEquals("用户名为空", VisitorException.getException(VisitorException.USERNAME_NULL).getMessage());
        assertEquals("该账号已冻结", VisitorException.getException(VisitorException.AccountFreezed).getMessage());
        assertEquals("用户未登录", UserException.getException(UserException.NOT_LOGGED_IN).getMessage());
        assertEquals("原密码输入错误", UserException.getException(UserException.PASSWORD_ERROR).getMessage());
    }
}
