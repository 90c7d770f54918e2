// Stand-in for the host platform's record serializer: the records as text.
package kd.bos.dtx.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;

public class DynamicObjectSerializeUtil {
    /**
     * Ignores type and gives Arrays.toString, not the platform's serialized form.
     */
    public static String serialize(DynamicObject[] records, DynamicObjectType type) {
        return Arrays.toString(records);
    }
}
