/*
 * An arf resume record with its entry lists, held exactly as AppResumeBo holds a resume.
 */
package kd.tsc.tstpm.business.domain.rsm.common.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * 申请履历表（arf）：主记录与各分录
 */
public class AppArfBo extends AppResumeBo {
    private static final long serialVersionUID = 1L;

    public AppArfBo(DynamicObject arf) {
        super(arf);
    }
}
