/*
 * Third-party systems, each holding the short code getTpSys returns; only "MK" is defined.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 第三方系统
 */
public enum ThirdPartSystemEnum {
    MK("MK");

    private final String tpSys;

    ThirdPartSystemEnum(String tpSys) {
        this.tpSys = tpSys;
    }

    public String getTpSys() {
        return tpSys;
    }
}
