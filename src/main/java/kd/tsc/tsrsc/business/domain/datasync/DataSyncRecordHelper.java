/*
 * Keeps one sync-record row in tsrsc_datasyncrecord for each pair of business object type and
 * third-party system, holding that pair's last sync time. recordDataSyncOperate finds the row
 * through getDataSyncRecord, builds a new one if none exists, then saves it stamped with the
 * current request user and time.
 */
package kd.tsc.tsrsc.business.domain.datasync;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ThirdPartSystemEnum;
import kd.tsc.tsrsc.common.enums.TSRSCSyncBoTypeEnum;

/**
 * 数据同步记录辅助类
 *
 */
public class DataSyncRecordHelper {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tsrsc_datasyncrecord");

    /**
     * 记录一次数据同步操作
     *
     * @param botype 业务对象类型
     * @param lastSynTime 最后同步时间
     * @param tpsys 第三方系统
     */
    public static void recordDataSyncOperate(TSRSCSyncBoTypeEnum botype, Date lastSynTime, ThirdPartSystemEnum tpsys) {
        // The lookup matches both the botype code and the tpsys code; a null result means this
        // pair has never been recorded.
        DynamicObject record = getDataSyncRecord(botype, tpsys);

        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        if (record == null) {
            // 没数据表示第一次同步记录，则新增一条
            record = SERVICE_HELPER.generateEmptyDynamicObject();
            record.set("botype", botype.getBoType());
            record.set("tpsys", tpsys.getTpSys());
            record.set("creator", currUserId);
            record.set("createtime", date);
            record.set("modifier", currUserId);
            record.set("modifytime", date);
        }
        // Runs for both a loaded and a freshly built row, so lastsyntime and the modify stamps are
        // overwritten on every call while creator and createtime keep their first values.
        record.set("lastsyntime", lastSynTime);
        record.set("modifier", currUserId);
        record.set("modifytime", date);
        SERVICE_HELPER.saveOne(record);
    }

    public static DynamicObject getDataSyncRecord(TSRSCSyncBoTypeEnum botype, ThirdPartSystemEnum tpsys) {
        QFilter botypeFilter = new QFilter("botype", "=", botype.getBoType());
        QFilter tpsysFilter = new QFilter("tpsys", "=", tpsys.getTpSys());
        return SERVICE_HELPER.loadDynamicObject(botypeFilter, tpsysFilter);
    }
}
