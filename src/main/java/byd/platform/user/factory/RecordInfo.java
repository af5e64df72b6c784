/*
 * Plain bean for one filing record, pairing a factory code with a purchase organization.
 */
package byd.platform.user.factory;

/**
 * 供应商备案信息：工厂及采购组织
 */
public class RecordInfo {

    /**
     * Stored as given; nothing here checks that it matches a known Factory.
     */
    private String factorycode;
    private String purchaseorg;

    public String getFactorycode() {
        return factorycode;
    }

    public void setFactorycode(String factorycode) {
        this.factorycode = factorycode;
    }

    public String getPurchaseorg() {
        return purchaseorg;
    }

    public void setPurchaseorg(String purchaseorg) {
        this.purchaseorg = purchaseorg;
    }
}
