/*
 * Database row for one permission, with an Integer id plus scope, type, operation and code
 * strings, all kept exactly as stored.
 */
package byd.platform.user.domain;

/**
 * 权限：作用范围（页面，竖线分隔）、类型、操作（竖线分隔）及权限代码
 */
public class Permission {

    /**
     * An Integer rather than an int, so a permission that has not been saved yet can have a null
     * id.
     */
    private Integer id;
    private String scope;
    private String type;
    private String operation;
    private String code;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Prints every field, with unset ones as null, e.g. "[id=3, scope=a.jsp|b.jsp, type=page,
        // operation=view|edit, code=order.view]".
        return "[id=" + id + ", scope=" + scope + ", type=" + type + ", operation=" + operation + ", code=" + code + "]";
    }
}
