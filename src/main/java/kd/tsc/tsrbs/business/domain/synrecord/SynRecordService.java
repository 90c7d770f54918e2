/*
 * Writes one new tsrbs_synrecord row for an external organisation, holding the admin org, the
 * partner tenant id as text, operation "new", the current user and the current time.
 */
package kd.tsc.tsrbs.business.domain.synrecord;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 外部组织同步记录
 */
public class SynRecordService {

    /**
     * 保存一条新增操作的同步记录
     */
    public static void saveSynRecordObjWithNewOp(DynamicObject adminOrg, Long tenantId) {
        DynamicObject record = ServiceHelperCache.getHrBaseServiceHelper("tsrbs_synrecord").generateEmptyDynamicObject();
        record.set("adminorg", adminOrg);
        // String.valueOf stores a null tenantId as the text "null".
        record.set("partnertenant", String.valueOf(tenantId));
        record.set("operation", "new");
        record.set("creator", RequestContext.get().getCurrUserId());
        record.set("createtime", new Date());
        ServiceHelperCache.getHrBaseServiceHelper("tsrbs_synrecord").saveOne(record);
    }
}
