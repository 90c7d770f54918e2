/*
 * Finds third-party message records in status "A" for one system and tenant and starts a process
 * for each on a shared pool. doAtsMsgTask loads matching records through getPendingTask, groups
 * them by stored tptenantid and passes each group to startProcess. Each pool job rechecks the
 * status, starts the process asynchronously and then marks the record "B", while a static set of
 * in-flight ids keeps one message from being queued twice in this JVM.
 */
package kd.tsc.tsrsc.business.domain.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tsc.tso.business.domain.process.eip.EipProcessService;
import kd.tsc.tsrbd.common.utils.PermissionServiceUtils;
import kd.tsc.tsrsc.business.domain.atsmsgrec.ATSMsgRecordHelper;

public class AtsMsgTaskService {

    private static final Log LOG = LogFactory.getLog(AtsMsgTaskService.class);
    private final ATSMsgRecordHelper msgRecordHelper = ATSMsgRecordHelper.getInstance();
    /**
     * Fixed pool of 20 threads shared by every caller, so at most 20 messages are handled at once.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("AtsMsg", 20, "tsrsc");
    /**
     * Ids of the messages submitted to the pool and not yet done.
     */
    private static final Set<Object> SUBMITTED = ConcurrentHashMap.newKeySet();


    public void doAtsMsgTask(Object sysType, String tenantId, Object processNumber) {
        DynamicObject[] atsMsgObjs = getPendingTask(sysType, tenantId);
        LOG.info("AtsMsgTaskService.doAtsMsgTask atsMsgObjs : {}", atsMsgObjs.length);
        if (atsMsgObjs.length > 0) {
            // groupingBy builds a hash map, so groups run in no fixed order, though each group
            // keeps the createTime order of the query.
            Map<String, List<DynamicObject>> atsMsgMap =
                    Arrays.stream(atsMsgObjs).collect(Collectors.groupingBy(atsMsg -> atsMsg.getString("tptenantid")));
            for (Map.Entry<String, List<DynamicObject>> entry : atsMsgMap.entrySet()) {
                startProcess(entry, processNumber);
            }
        }

    }

    /**
     * 获取未处理的消息数据
     */
    private DynamicObject[] getPendingTask(Object sysType, String tenantId) {
        // 查询三方消息状态为A的数据
        QFilter qFilter = new QFilter("tpsys", "=", sysType);
        qFilter.and(new QFilter("msgstatus", "=", "A"));
        qFilter.and(new QFilter("messagetext", "is not null", ""));
        String selectProps = "msgstatus,tptenantid,modifytime";
        // Only status, tenant and modify time are loaded, which is enough for the tenant match and
        // the later status update.
        DynamicObject[] msgRecord = msgRecordHelper.query(selectProps, qFilter.toArray(), "createTime asc");
        LOG.info("msgRecord.length :{}", msgRecord.length);
        List<DynamicObject> collection = Lists.newArrayListWithExpectedSize(16);
        if (msgRecord.length > 0) {
            for (DynamicObject dynamic : msgRecord) {
                String tptenantId = dynamic.getString("tptenantid");
                LOG.info("tptenantId:{}, tenantId:{}", tptenantId, tenantId);
                if (tenantId.equals(tptenantId)) {
                    collection.add(dynamic);
                } else {
                    // 第三方ID可能为加密存储，和入参不相同时解密后再比较一次
                    tptenantId = PermissionServiceUtils.decryptData(tptenantId);
                    if (tenantId.equals(tptenantId)) {
                        collection.add(dynamic);
                    }
                }
            }
        }
        // An empty array, not null, comes back when nothing matches, which doAtsMsgTask relies on
        // when it reads length.
        return collection.toArray(new DynamicObject[0]);
    }

    /**
     * 异步发起流程
     */
    private void startProcess(Map.Entry<String, List<DynamicObject>> entry, Object processNumber) {
        for (DynamicObject atsMsgObj : entry.getValue()) {
            // A message still queued or running from an earlier run is not submitted again.
            if (!SUBMITTED.add(atsMsgObj.getPkValue())) {
                continue;
            }
            THREAD_POOL.execute(() -> {
                try {
                    // A run that read the message before an earlier job marked it B skips it here.
                    if (!"A".equals(msgRecordHelper.queryOne(atsMsgObj.getPkValue()).getString("msgstatus"))) {
                        return;
                    }
                    // The record is marked B only after the start call returns; if the call
                    // throws, the status stays A and a later run picks the message up again.
                    EipProcessService.asynStart(processNumber.toString(),
                            Arrays.asList(atsMsgObj.getPkValue(), null, processNumber));
                    // 更新此条三方消息状态为B 并更新时间
                    atsMsgObj.set("msgstatus", "B");
                    atsMsgObj.set("modifytime", new Date());
                    msgRecordHelper.updateOne(atsMsgObj);
                } finally {
                    // Removing the id in finally, after success, failure or early return alike,
                    // lets later runs submit it again.
                    SUBMITTED.remove(atsMsgObj.getPkValue());
                }
            });
        }
    }

    public enum Singleton {
        /**
         * 单例
         */
        INSTANCE;

        private final AtsMsgTaskService instance;

        Singleton() {
            this.instance = new AtsMsgTaskService();
        }

        public AtsMsgTaskService getInstance() {
            return instance;
        }
    }
}
