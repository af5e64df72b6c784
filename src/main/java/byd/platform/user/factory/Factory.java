/*
 * Plain bean for a factory, holding its code and its name.
 */
package byd.platform.user.factory;

/**
 * 工厂
 */
public class Factory {

    /**
     * Both fields are Strings with no format check; code and name are set separately.
     */
    private String factorycode;
    private String factoryname;

    public String getFactorycode() {
        return factorycode;
    }

    public void setFactorycode(String factorycode) {
        this.factorycode = factorycode;
    }

    public String getFactoryname() {
        return factoryname;
    }

    public void setFactoryname(String factoryname) {
        this.factoryname = factoryname;
    }
}
