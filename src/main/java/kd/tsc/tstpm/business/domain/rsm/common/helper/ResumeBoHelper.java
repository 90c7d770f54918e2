/*
 * Fills an AppResumeBo with its entry rows. For each listed entry entity it queries the ids of
 * rows whose rsm is the resume's primary key and stores them under that entity name.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class ResumeBoHelper {
    /**
     * 申请简历的分录
     */
    private static final String[] ENTRIES = {"tstpm_srrsmeduexp", "tstpm_srrsmworkexp"};

    /**
     * 加载简历的所有分录
     */
    public static void loadAllListData(AppResumeBo resumeBo) {
        QFilter ofResume = new QFilter("rsm", "=", resumeBo.getRsm().getPkValue());
        for (String entry : ENTRIES) {
            // Each entity gets a new collection, so an entity with no rows is still present with
            // an empty list.
            DynamicObjectCollection rows = new DynamicObjectCollection();
            rows.addAll(Arrays.asList(ServiceHelperCache.getHrBaseServiceHelper(entry).query("id", ofResume.toArray())));
            resumeBo.setEntry(entry, rows);
        }
    }
}
