/*
 * Delete flags; NO_DELETE holds the stored code "0".
 */
package kd.tsc.tsrbs.common.enums;

/**
 * 删除标识
 */
public enum DeleteEnum {
    NO_DELETE("0");

    private final String code;

    DeleteEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
