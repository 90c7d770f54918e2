/*
 * Business object types for data sync; ADMINORG holds the type string "adminorg".
 */
package kd.tsc.tsrsc.common.enums;

/**
 * 数据同步的业务对象类型
 */
public enum TSRSCSyncBoTypeEnum {
    ADMINORG("adminorg");

    private final String boType;

    TSRSCSyncBoTypeEnum(String boType) {
        this.boType = boType;
    }

    public String getBoType() {
        return boType;
    }
}
