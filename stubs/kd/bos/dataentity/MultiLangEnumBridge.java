// Stand-in for the host platform's multi-language text of an enum value.
package kd.bos.dataentity;

import java.io.Serializable;

public class MultiLangEnumBridge implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String description;

    public MultiLangEnumBridge(String description) {
        this.description = description;
    }

    /**
     * Returns the text as given; the platform loads it for the current language.
     */
    public String loadKDString() {
        return description;
    }
}
