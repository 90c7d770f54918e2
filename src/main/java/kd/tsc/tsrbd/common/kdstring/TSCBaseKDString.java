/*
 * Supplies the fixed tip text asking the user to refresh and retry.
 */
package kd.tsc.tsrbd.common.kdstring;

public class TSCBaseKDString {

    public static String dataChangedTip() {
        return "数据已变更，请刷新后重试。";
    }
}
