package byd.platform.common;

import byd.platform.IBeans.ILifePolicy;

import java.util.HashMap;

class RetentionObject {

    private boolean used = false;
    HashMap map = new HashMap();

    RetentionObject() {

        // All eight puts use the same key, so the map ends up holding one entry whose value is the
        // last Object created.
        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
    }

    /**
     * Returns true only for USED_ONLY_ONCE; the map lookup result is discarded and nothing is
     * removed.
     */
    public boolean removeObject(ILifePolicy policy) {

        map.get(policy);

        if (policy == ILifePolicy.USED_ONLY_ONCE) {
            return true;
        }
        return false;
    }
}
