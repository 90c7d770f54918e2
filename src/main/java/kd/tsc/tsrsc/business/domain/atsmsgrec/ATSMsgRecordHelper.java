/*
 * Reads and writes tsrsc_atsmsgrecord message records through a singleton helper: saving batches,
 * listing the newest records with status A for a tenant, and changing one record's status.
 */
package kd.tsc.tsrsc.business.domain.atsmsgrec;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * ATS消息记录操作类
 */
public class ATSMsgRecordHelper extends HRBaseServiceHelper {
    private ATSMsgRecordHelper(String entityName) { //entityName : tsrsc_atsmsgrecord
        super(entityName);
    }

    public static ATSMsgRecordHelper getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees a single instance.
     */
    private static class Instance {
        private final static ATSMsgRecordHelper INSTANCE = new ATSMsgRecordHelper("tsrsc_atsmsgrecord");
    }

    public DynamicObject[] saveATSMsg(DynamicObject[] msgRecords) {

        return (DynamicObject[])save(msgRecords);
    }

    public List<String> getTopNoDealMsg(String tenant , int num){
        QFilter filter = new QFilter("tptenantid", "=", tenant);
        filter.and( new QFilter("msgstatus", "=", "A") );
        // Only status A rows of the tenant, newest createtime first, capped at num rows.
        DynamicObject[] result = this.query("id,tpdataid",new QFilter[]{filter},"createtime desc",num);

        // Returns the tpdataid values, not record ids.
        return Arrays.stream(result).map(dy->(String)dy.get("tpdataid")).collect(Collectors.toList());
    }

    /**
     *
     * @param msgId  消息主键
     * @param status  状态
     * @param reason  异常原因
     */
    public void modifyMsgStatus( long  msgId , String status , String reason ){
        // Reads, updates and writes back the whole record; a null or empty reason leaves
        // exceptiondes as it was.
        DynamicObject msgRecord = this.queryOne(msgId);
        msgRecord.set("msgstatus",status);
        if( StringUtils.isNotEmpty(reason) ){
            msgRecord.set("exceptiondes",reason);
        }
        this.updateOne(msgRecord);
    }

}
