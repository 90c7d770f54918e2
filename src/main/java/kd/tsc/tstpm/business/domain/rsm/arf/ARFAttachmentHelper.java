/*
 * Finds an application's arf attachments: it reads the application's arfrsm id, then queries id
 * and customfilename of bos_attachment rows with entitynum tstpm_arfrsm and that interid. Callers
 * reach it through one shared instance.
 */
package kd.tsc.tstpm.business.domain.rsm.arf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 申请履历表（arf）附件
 */
public class ARFAttachmentHelper {
    private static final ARFAttachmentHelper INSTANCE = new ARFAttachmentHelper();

    public static ARFAttachmentHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return 申请单arf记录上的附件，没有时为null
     */
    public DynamicObject[] getArfAttachmentInfoByAppfileId(Long appfileId) {
        long arfId = AppFileHelper.queryOne(appfileId, "arfrsm").getLong("arfrsm.id");
        DynamicObject[] attachments = ServiceHelperCache.getHrBaseServiceHelper("bos_attachment").query("id,customfilename",
                new QFilter[]{new QFilter("entitynum", "=", "tstpm_arfrsm"), new QFilter("interid", "=", arfId)});
        // An empty result is returned as null, so callers test for null, not length.
        return attachments.length == 0 ? null : attachments;
    }
}
