/*
 * A Map whose entries can each carry their own life policy, and which can be locked against any
 * further writes.
 */
package byd.platform.IBeans;

import java.util.Map;

/**
 * 用户的命名session，可以锁定，数据可以带有自己的生命周期
 */
public interface IUserSession<K, V> extends Map<K, V> {

    V put(K key, V value, ILifePolicy policy);

    void putAll(Map<? extends K, ? extends V> m, ILifePolicy policy);

    void lock();

    boolean isLocked();

    ILifePolicy getLifePolicy();
}
