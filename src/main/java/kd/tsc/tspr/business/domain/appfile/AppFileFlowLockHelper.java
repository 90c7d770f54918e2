/*
 * Looks up a candidate's process lock by loading the tspr_appfileflowlock record whose stdrsm
 * equals the given standard resume id, using the shared helper ServiceHelperCache keeps for that
 * entity.
 */
package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 候选人流程锁定信息
 */
public class AppFileFlowLockHelper {

    /**
     * @return 候选人的流程锁定记录，没有锁定时为null
     */
    public static DynamicObject getFlowLockInfo(long stdRsmId) {
        return ServiceHelperCache.getHrBaseServiceHelper("tspr_appfileflowlock")
                .loadDynamicObject(new QFilter("stdrsm", "=", stdRsmId));
    }
}
