/*
 * Copies the shared profile fields from an application resume onto its standard resume, and saves
 * only when at least one field differs.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class AddResumeService {
    /**
     * 标准简历与申请简历共有的字段
     */
    private static final String[] FIELDS = {"photo", "name", "gender", "workingyears", "recentposition", "recentcompany",
            "phone", "email"};

    /**
     * 只把与申请简历不同的字段写到标准简历，有变化时保存
     */
    public static void diffUpdateStandResume(long stdRsmId, AppResumeBo resumeBo) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        DynamicObject stdRsm = helper.loadSingle(stdRsmId);
        // An unknown standard resume id ends the call with nothing written.
        if (stdRsm == null) {
            return;
        }
        boolean changed = false;
        for (String field : FIELDS) {
            Object value = resumeBo.getRsm().get(field);
            // Objects.equals treats two nulls as equal, so a field empty on both sides is not
            // marked changed. A value set on the standard resume but null on the application
            // resume is overwritten with null.
            if (!Objects.equals(value, stdRsm.get(field))) {
                stdRsm.set(field, value);
                changed = true;
            }
        }
        if (changed) {
            helper.updateOne(stdRsm);
        }
    }
}
