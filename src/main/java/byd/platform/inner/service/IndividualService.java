package byd.platform.inner.service;

import byd.platform.exchange.UserBaseContext;

public interface IndividualService {

    int redo = 0;
    int forward = 1;
    int finish = 2147483647;//下一个处理类为空时，区别于forward
    int straightForward = 2147483646;//检查通过，进行下一步处理

    int execute(UserBaseContext context);
}
