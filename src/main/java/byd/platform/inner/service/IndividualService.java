/*
 * Step in a processing chain whose execute returns one of the status codes declared here.
 */
package byd.platform.inner.service;

import byd.platform.exchange.UserBaseContext;

public interface IndividualService {

    int redo = 0;
    int forward = 1;
    int finish = Integer.MAX_VALUE;//下一个处理类为空时，区别于forward
    int straightForward = Integer.MAX_VALUE - 1;//检查通过，进行下一步处理

    int execute(UserBaseContext context);
}
