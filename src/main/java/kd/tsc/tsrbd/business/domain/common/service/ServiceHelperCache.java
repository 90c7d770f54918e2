package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * One data helper per entity name, created on first use and kept.
 */
public class ServiceHelperCache {
    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>();

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entityName) {
        // computeIfAbsent on a ConcurrentHashMap builds at most one helper per name, even under
        // concurrent calls. Helpers are never evicted, and a null name throws.
        return HELPERS.computeIfAbsent(entityName, HRBaseServiceHelper::new);
    }
}
