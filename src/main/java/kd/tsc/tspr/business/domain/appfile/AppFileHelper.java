/*
 * Reads application records (tspr_appfile) by id, either whole or limited to named properties, and
 * counts a candidate's other applications. Every query goes through the one helper
 * ServiceHelperCache keeps for that entity.
 */
package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 申请单查询
 */
public class AppFileHelper {

    public static DynamicObject queryOne(Long id) {
        return helper().queryOne(id);
    }

    public static DynamicObject queryOne(Long id, String properties) {
        return helper().queryOne(properties, new QFilter("id", "=", id));
    }

    /**
     * 候选人（同一标准简历）的其他申请单数量
     */
    public static int queryRepeatDeliveryCount(Long appFileId) {
        DynamicObject appFile = queryOne(appFileId);
        // Same candidate means the same stdrsm id, excluding this record: three applications on
        // one standard resume give a count of 2.
        QFilter sameCandidate = new QFilter("stdrsm", "=", appFile.getLong("stdrsm.id")).and("id", "!=", appFileId);
        return helper().query("id", sameCandidate.toArray()).length;
    }

    private static HRBaseServiceHelper helper() {
        return ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
    }
}
