/*
 * A HashMap session store in which each key may carry its own life policy, plus a lock flag that
 * makes every mutating method throw once it is set. Policies given to put or putAll are recorded
 * in keySet. get consults that record to decide whether a read consumes the entry. The
 * session-wide policy passed to the constructor is only stored and returned by getLifePolicy.
 */
package byd.platform.user.io.memory;

import byd.platform.IBeans.ILifePolicy;
import byd.platform.IBeans.IUserSession;

import java.util.HashMap;
import java.util.Map;

public class UserOPSession<K, V> extends HashMap<K, V> implements IUserSession<K, V> {

    private ILifePolicy policy = ILifePolicy.USED_ONLY_ONCE;
    private Map<K, ILifePolicy> keySet = new HashMap<K, ILifePolicy>();
    private boolean locked = false;

    public UserOPSession(ILifePolicy policy) {
        this.policy = policy;
    }

    @Override
    public V put(K key, V v, ILifePolicy policy) {
        checkLock();
        // The recorded policy stays in keySet after the value is removed, until a later put with a
        // policy replaces it.
        keySet.put(key, policy);
        return super.put(key, v);
    }

    @Override
    public V put(K key, V value) {
        checkLock();
        return super.put(key, value);
    }

    @Override
    public V remove(Object key) {
        checkLock();
        return super.remove(key);
    }

    @Override
    public void clear() {
        checkLock();
        super.clear();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        checkLock();
        super.putAll(m);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m, ILifePolicy policy) {
        checkLock();
        for (K key : m.keySet()) {
            keySet.put(key, policy);
        }
        // Goes through the overridden putAll, which checks the lock a second time.
        putAll(m);
    }

    /**
     * Only keys with USED_ONLY_ONCE, or with no recorded policy, are removed on read; every other
     * recorded policy returns the value and keeps it. Removal calls super.remove directly, so it
     * happens even when the session is locked.
     */
    @Override
    public V get(Object key) {
        if (keySet.containsKey(key)) {
            ILifePolicy policy = keySet.get(key);
            super.get(key);
            if (policy == ILifePolicy.USED_ONLY_ONCE) {
                return super.remove(key);
            } else if (policy == ILifePolicy.HOLD_UNTIL_SESSION_DIE) {
                return super.get(key);
            } else if (policy == ILifePolicy.REMOVED_AFTER_SOME_OPERATIONS) {
                return super.get(key);
            } else if (policy == ILifePolicy.REMOVED_WHEN_LEFT_CURRENT_OPERATION) {
                return super.get(key);
            } else if (policy == ILifePolicy.REMOVED_WHEN_LEFT_CURRENT_PAGE) {
                return super.get(key);
            } else if (policy == ILifePolicy.REMOVED_AFTER_ALL_OPERATIONS) {
                return super.get(key);
            } else {
                return super.get(key);
            }
        } else {
            return super.remove(key);
        }
    }

    @Override
    public void lock() {
        // This class has no way to unlock.
        locked = true;
    }

    public ILifePolicy getDataLifePolicy(K key) {
        return keySet.get(key);
    }

    @Override
    public ILifePolicy getLifePolicy() {
        return policy;
    }
    private static final long serialVersionUID = 1L;

    @Override
    public boolean isLocked() {
        return locked;
    }

    private void checkLock() {
        if (locked) {
            throw new RuntimeException("user session已经被锁定！");
        }
    }
}
