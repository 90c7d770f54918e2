/*
 * Application statuses, each pairing a one-letter stored value from A to F with a display text
 * wrapped in MultiLangEnumBridge; getEnum maps a stored value back to its constant.
 */
package kd.tsc.tspr.common.constants.appfile;

import kd.bos.dataentity.MultiLangEnumBridge;

/**
 * 申请单状态
 */
public enum AppFileStatusEnum {
    IN_PROCESS("A", "在流程中"),
    TBEMP("B", "待入职"),
    OUT("C", "已淘汰"),
    INVALID("D", "流程已取消"),
    EMPED("E", "已入职"),
    ENDEMP("F", "已离职");

    private final String value;
    private final MultiLangEnumBridge text;

    AppFileStatusEnum(String value, String text) {
        this.value = value;
        this.text = new MultiLangEnumBridge(text);
    }

    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getText() {
        return text;
    }

    /**
     * @return 未知状态时为null
     */
    public static AppFileStatusEnum getEnum(String value) {
        for (AppFileStatusEnum status : values()) {
            // The comparison starts from the constant's side, so a null value matches nothing and
            // gets null, just like an unknown letter such as "Z".
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
