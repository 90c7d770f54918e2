/*
 * Checks two scheduled tasks against the in-memory Store. The first is the offer task, which is
 * expected to fill the offer, offer-letter and induction links of app-file records and then
 * disable its own job and schedule. The second is the ATS message task, which is expected to start
 * one integration process for each pending message of one tenant and system. Each test seeds
 * records with Store.save, runs a task through the helpers at the bottom, then reads back the
 * store and the starts recorded in IntegrationService.STARTS. Store, STARTS and the key property
 * are static and shared, so emptyStore resets them before every test.
 */
package kd.tsc.tsrsc.business.domain.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.HostExample;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.tsc.tsrbd.common.utils.PermissionServiceUtils;
import kd.tsc.tsrsc.business.domain.atsmsgrec.ATSMsgRecordHelper;
import services.IntegrationService;

class TasksTest {

    @BeforeEach
    void emptyStore() {
        // Without these resets, records and process starts left by one test would change the
        // counts and the find(...).get(0) lookups of the next.
        Store.clear();
        IntegrationService.STARTS.clear();
        // HostExample.encrypt uses this property's UTF-8 bytes as the AES key, and a 16-character
        // value gives a valid 16-byte key.
        System.setProperty(PermissionServiceUtils.KEY_SETTING, "0123456789abcdef");
    }

    @Test
    void offerTaskLinksTheFirstLiveOfferAndInductionThenDisablesItself() {
        // A plain 0 as offer reads back as offer.id 0, because getDynamicObject wraps a plain id
        // in a record with that id.
        DynamicObject appFile = Store.save("tsrsc_appfile_viewmabr", "offer", 0L);
        Store.save("tsrsc_appfile_viewmabr", "offer", 5L, "inductioninfo", 6L);
        offer(appFile, 1050L, 80L);
        DynamicObject live = offer(appFile, 1020L, 81L);
        offer(appFile, 1030L, 82L);
        // This record carries a status other than 1050 but is marked deleted, and the expected
        // result shows it is never chosen.
        Store.save("tso_somk_offerbase", "appfile", appFile.getPkValue(), "status", 1010L, "isdelete", "1");
        DynamicObject induction = Store.save("tso_inductioninfo", "appfile", appFile.getPkValue());
        runOfferTask("offer-1");
        // The test relies on find listing app files in the order they were saved, so index 0 is
        // appFile and index 1 is the pre-linked one.
        DynamicObject result = Store.find("tsrsc_appfile_viewmabr").get(0);
        assertEquals(live.getLong("id"), result.getLong("offer.id"));
        assertEquals(81L, result.getLong("offerletter.id"));
        assertEquals(induction.getLong("id"), result.getLong("inductioninfo.id"));
        assertEquals(5L, Store.find("tsrsc_appfile_viewmabr").get(1).getLong("offer.id"));
        assertEquals(6L, Store.find("tsrsc_appfile_viewmabr").get(1).getLong("inductioninfo.id"));
        assertTrue(ScheduleManager.isDisabled("job-offer-1") && ScheduleManager.isDisabled("schedule-offer-1"));
    }

    @Test
    void onlyDiscardedOffersLinkTheLastOne() {
        DynamicObject appFile = Store.save("tsrsc_appfile_viewmabr");
        offer(appFile, 1050L, 80L);
        // Both offers carry the same status 1050, so the test expects the later one (offer letter
        // 81) to be linked, not the first.
        DynamicObject last = offer(appFile, 1050L, 81L);
        runOfferTask("offer-2");
        assertEquals(last.getLong("id"), Store.find("tsrsc_appfile_viewmabr").get(0).getLong("offer.id"));
        assertEquals(81L, Store.find("tsrsc_appfile_viewmabr").get(0).getLong("offerletter.id"));
        assertTrue(ScheduleManager.isDisabled("job-offer-2") && ScheduleManager.isDisabled("schedule-offer-2"));
    }

    @Test
    void withoutOffersInductionLinksAreStillFilled() {
        DynamicObject appFile = Store.save("tsrsc_appfile_viewmabr", "offer", 0L);
        DynamicObject induction = Store.save("tso_inductioninfo", "appfile", appFile.getPkValue());
        runOfferTask("offer-3");
        DynamicObject result = Store.find("tsrsc_appfile_viewmabr").get(0);
        // Offer stays 0 because no offer exists, yet the induction link is still expected to be
        // filled.
        assertEquals(0L, result.getLong("offer.id"));
        assertEquals(induction.getLong("id"), result.getLong("inductioninfo.id"));
    }

    @Test
    void aFailedRunKeepsJobAndScheduleEnabled() {
        DynamicObject appFile = Store.save("tsrsc_appfile_viewmabr");
        // Two induction records for one app file are the seed that the test name calls a failed
        // run, and neither the job nor the schedule may then be disabled.
        Store.save("tso_inductioninfo", "appfile", appFile.getPkValue());
        Store.save("tso_inductioninfo", "appfile", appFile.getPkValue());
        runOfferTask("offer-4");
        assertFalse(ScheduleManager.isDisabled("job-offer-4") || ScheduleManager.isDisabled("schedule-offer-4"));
    }

    @Test
    void atsTaskStartsTheNewerTenantsPendingMessagesWithTheDefaultProcessAndMarksThemB() throws Exception {
        Store.save("tsrsc_partner_tenant", "number", "MK-1", "apikey", HostExample.encrypt("mk-1"), "createtime", new Date());
        DynamicObject plain = atsMsg("MK", "mk-1", "{}");
        // encrypt draws a random IV, so this cipher text differs from the tenant's stored apikey
        // even for the same plain value. The test still expects the message to start, so matching
        // cannot rest on comparing the encrypted strings.
        DynamicObject sealed = atsMsg("MK", HostExample.encrypt("mk-1"), "{}");
        // The three messages are skipped for different reasons: another tenant id, another system
        // (BS), and a null message text. All three must stay at status A.
        DynamicObject[] untouched = {atsMsg("MK", "mk-2", "{}"), atsMsg("BS", "mk-1", "{}"), atsMsg("MK", "mk-1", null)};
        Map<String, Object> params = new HashMap<>();
        params.put("sysType", "MK");
        runAtsTask(params, "MK-1");
        assertEquals(2, IntegrationService.STARTS.size());
        for (DynamicObject started : new DynamicObject[]{plain, sealed}) {
            // Each start is recorded as [process number, [message pk, null, process number]], and
            // tsrsc_mk_scenematch is the process used when params name none.
            assertTrue(IntegrationService.STARTS.contains(Arrays.asList("tsrsc_mk_scenematch",
                    Arrays.asList(started.getPkValue(), null, "tsrsc_mk_scenematch"))));
            assertEquals("B", status(started));
            assertTrue(ATSMsgRecordHelper.getInstance().queryOne(started.getPkValue()).getDate("modifytime") != null);
        }
        for (DynamicObject msg : untouched) {
            assertEquals("A", status(msg));
        }
    }

    @Test
    void olderTenantsApiKeyIsPlainAndAnUnknownShardIsTheTenantId() throws Exception {
        Calendar before = Calendar.getInstance();
        before.set(2024, Calendar.JANUARY, 1);
        // The older tenant's creation time is set in the past, and its apikey is stored plain, not
        // encrypted.
        Store.save("tsrsc_partner_tenant", "number", "MK-OLD", "apikey", "mk-old", "createtime", before.getTime());
        DynamicObject old = atsMsg("MK", "mk-old", "{}");
        DynamicObject raw = atsMsg("MK", "raw-id", "{}");
        Map<String, Object> params = new HashMap<>();
        params.put("sysType", "MK");
        params.put("processNumber", "proc_x");
        runAtsTask(params, "MK-OLD");
        // The shard raw-id matches no tenant number, and the message whose tenant id is raw-id is
        // still expected to reach status B.
        runAtsTask(params, "raw-id");
        assertEquals("B", status(old));
        assertEquals("B", status(raw));
        // The processNumber parameter replaces the default process for the recorded start.
        assertEquals("proc_x", IntegrationService.STARTS.get(0).get(0));
    }

    @Test
    void aMessageStillRunningIsNotStartedAgainByTheNextRun() throws Exception {
        DynamicObject msg = atsMsg("MK", "mk-1", "{}");
        Map<String, Object> params = new HashMap<>();
        params.put("sysType", "MK");
        // The earlier run's job waits on the store while the next run reads the message.
        synchronized (Store.class) {
            new AtsMsgTask().execute(RequestContext.get(), params, new ShardingParam("mk-1"));
            new AtsMsgTask().execute(RequestContext.get(), params, new ShardingParam("mk-1"));
        }
        // awaitAll runs only after the lock is released. Called inside the block, it would wait
        // for pooled jobs that are themselves waiting on this lock.
        ThreadPool.awaitAll();
        // Both runs saw the message before either finished, yet only one start is expected.
        assertEquals(1, IntegrationService.STARTS.size());
        assertEquals("B", status(msg));
    }

    @Test
    void atsTaskWithoutSysTypeDoesNothing() throws Exception {
        DynamicObject msg = atsMsg("MK", "mk-1", "{}");
        // Without a sysType entry in params, nothing is started and the message keeps status A.
        runAtsTask(new HashMap<>(), "mk-1");
        assertEquals("A", status(msg));
        assertTrue(IntegrationService.STARTS.isEmpty());
    }

    private static DynamicObject offer(DynamicObject appFile, long status, long offerLetter) {
        return Store.save("tso_somk_offerbase", "appfile", appFile.getPkValue(), "status", status,
                "offerletter", offerLetter, "isdelete", "0");
    }

    private static void runOfferTask(String name) {
        // The task id passed to setTaskId is the name registered here, and the job and schedule
        // ids built from it are what the tests later check with isDisabled.
        ScheduleServiceHelper.register(name, "job-" + name, "schedule-" + name);
        AppfileOfferDataHandleTask task = new AppfileOfferDataHandleTask();
        task.setTaskId(name);
        task.execute(RequestContext.get(), new HashMap<>());
    }

    private static DynamicObject atsMsg(String system, String tenantId, String text) {
        // Every seeded message starts at status A, and the tests expect A to become B once its
        // process is started.
        return Store.save("tsrsc_atsmsgrecord", "tpsys", system, "tptenantid", tenantId, "msgstatus", "A", "messagetext", text);
    }

    private static void runAtsTask(Map<String, Object> params, String shard) throws Exception {
        new AtsMsgTask().execute(RequestContext.get(), params, new ShardingParam(shard));
        // The ATS task hands its work to ThreadPool, so the assertions would race those jobs
        // without this wait.
        ThreadPool.awaitAll();
    }

    private static String status(DynamicObject msg) {
        // The status is read back from the store through the helper, so the assertion sees what
        // the task saved.
        return ATSMsgRecordHelper.getInstance().queryOne(msg.getPkValue()).getString("msgstatus");
    }
}
