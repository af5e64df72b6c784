/*
 * Keeps a map seeded with one entry under HOLD_UNTIL_SESSION_DIE. removeObject never changes that
 * map and answers true only for the USED_ONLY_ONCE policy.
 */
package byd.platform.common;

import byd.platform.IBeans.ILifePolicy;

import java.util.HashMap;

class RetentionObject {

    private boolean used = false;
    HashMap map = new HashMap();

    RetentionObject() {

        map.put(ILifePolicy.HOLD_UNTIL_SESSION_DIE, new Object());
    }

    public boolean removeObject(ILifePolicy policy) {

        map.get(policy);

        if (policy == ILifePolicy.USED_ONLY_ONCE) {
            return true;
        }
        return false;
    }
}
