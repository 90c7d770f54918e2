// Stand-in for the host's HR string utilities.
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean equals(String one, String other) {
        return Objects.equals(one, other);
    }
}
