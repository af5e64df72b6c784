/*
 * Checks VerifyFactory against the loaded test data: which plants a vendor gets, and whether it
 * uses the new DN flow, the old one, both, or neither.
 */
package byd.platform.user.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import byd.platform.TestDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class VerifyFactoryTest {

    @BeforeClass
    public static void data() throws Exception {
        TestDatabase.load();
    }

    private static String classify(String vendor) throws Exception {
        VerifyFactory factory = new VerifyFactory(vendor);
        List<String> plants = new ArrayList<String>();
        for (Factory f : factory.getFactory()) {
            plants.add(f.getFactorycode() + " " + f.getFactoryname());
        }
        // Joins the flags and plant list into one string, e.g. both flags with plants P1 and P2
        // give "new old [P1 一厂, P2 二厂]".
        return (factory.isNewDN() ? "new " : "") + (factory.isOldDN() ? "old " : "") + plants;
    }

    @Test
    public void plantsOwnOrMappedFromPurchasingOrgsAreClassified() throws Exception {
        assertEquals("new [P1 一厂]", classify("V_NEW"));
        assertEquals("old [P2 二厂]", classify("V_OLD"));
        assertEquals("new old [P1 一厂, P2 二厂]", classify("V_BOTH"));
        // A vendor can have a plant yet set neither flag, and an unknown vendor gives an empty
        // list, not an error.
        assertEquals("[P9 九厂]", classify("V_NONE"));
        assertEquals("[]", classify("nobody"));
    }

    @Test
    public void usingNewDNFollowsTheConfiguredTags() throws Exception {
        VerifyFactory factory = new VerifyFactory("nobody");
        // usingNewDN depends on the plant code passed in, not on the vendor, since it gives
        // different answers for one factory built for an unknown vendor.
        assertTrue(factory.usingNewDN("P1"));
        assertFalse(factory.usingNewDN("P2"));
    }
}
