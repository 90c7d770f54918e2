/*
 * Holds one resume record together with its entry lists keyed by entity name. The map keeps
 * insertion order, and setEntry replaces the list of a key already present.
 */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 简历：主记录与各分录
 */
public class AppResumeBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObject rsm;
    private final Map<String, DynamicObjectCollection> dyoCollMap = new LinkedHashMap<>();

    public AppResumeBo(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public DynamicObject getRsm() {
        return rsm;
    }

    /**
     * Returns the live map, so a caller's changes show up in this object.
     */
    public Map<String, DynamicObjectCollection> getDyoCollMap() {
        return dyoCollMap;
    }

    public void setEntry(String entityKey, DynamicObjectCollection entries) {
        dyoCollMap.put(entityKey, entries);
    }
}
