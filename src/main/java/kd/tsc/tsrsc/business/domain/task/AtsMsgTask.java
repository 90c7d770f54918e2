/*
 * Sharded schedule task that starts processes for pending third-party messages. Each shard value
 * names a partner tenant by number; the task resolves it to the tenant id stored on messages,
 * picks a process number, and hands both with sysType to the shared AtsMsgTaskService. Only the
 * sharding execute does work; the plain execute is empty.
 */
package kd.tsc.tsrsc.business.domain.task;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.api.ShardingTask;
import kd.bos.schedule.api.StopTask;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.common.utils.PermissionServiceUtils;

public class AtsMsgTask extends AbstractTask implements ShardingTask, StopTask {
    private static final Log LOG = LogFactory.getLog(AtsMsgTask.class);
    /**
     * The service is a shared singleton, so its thread pool and in-flight id set are common to
     * every shard running in this JVM.
     */
    private final AtsMsgTaskService msgTaskService = AtsMsgTaskService.Singleton.INSTANCE.getInstance();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map, ShardingParam shardingParam) throws KDException {
        LOG.info("AtsMsgTask.execute start...");
        Object sysType = map.get("sysType");
        // Without sysType the message query has no system to filter on, so the shard ends here.
        if (sysType == null) {
            LOG.info("sysType is null...");
            return;
        }
        String value = shardingParam.getValue();
        LOG.info("AtsMsgTask.execute param [sysType={},value={}]", sysType, value);


        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_partner_tenant");
        DynamicObject result = serviceHelper.queryOne("createtime,apikey,serviceprgnum", new QFilter[]{new QFilter("number", "=", value)});
        String tenantId;
        if (!HRObjectUtils.isEmpty(result)) {
            // 创建时间晚于固定日期的租户，apikey为加密存储
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2024);
            calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, 30);

            Date fixedDate = calendar.getTime();
            Date createTime = result.getDate("createtime");

            if (createTime.compareTo(fixedDate) > 0) {
                tenantId = PermissionServiceUtils.decryptData(result.getString("apikey"));
            } else {
                tenantId = result.getString("apikey");
            }
        } else {
            // When no tenant has this number, the shard value itself is taken as the tenant id.
            tenantId = value;
        }

        Object processNumber = map.get("processNumber");
        // A missing or blank processNumber falls back to tsrsc_mk_scenematch.
        if (processNumber == null || StringUtils.isEmpty(processNumber.toString())) {
            processNumber = "tsrsc_mk_scenematch";
        }
        // 发起流程
        LOG.info("AtsMsgTask.execute param [sysType={},processNumber={},tenantId={}]", sysType, processNumber, tenantId);
        msgTaskService.doAtsMsgTask(sysType, tenantId, processNumber);
        LOG.info("AtsMsgTask.execute end...");
    }

    @Override
    public MessageHandler getMessageHandle() {
        return super.getMessageHandle();
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

    }

}
