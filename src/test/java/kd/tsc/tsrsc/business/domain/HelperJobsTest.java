/*
 * Exercises the sync-domain helpers against the Store: pending third-party messages, the top
 * organisation, partner API keys and process numbers, the per-system sync record, the shared
 * tenant helper and root-node binding. Every test starts from an emptied Store with current user
 * 7, and the msg and tenant helpers at the bottom build its rows.
 */
package kd.tsc.tsrsc.business.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.Store;
import kd.tsc.tsrbd.common.enums.ThirdPartSystemEnum;
import kd.tsc.tsrsc.business.domain.atsmsgrec.ATSMsgRecordHelper;
import kd.tsc.tsrsc.business.domain.databaselink.DatabaseLinkHelper;
import kd.tsc.tsrsc.business.domain.datasync.DataSyncRecordHelper;
import kd.tsc.tsrsc.business.domain.partnertenant.PartnerTenantHelper;
import kd.tsc.tsrsc.business.domain.synconfig.SynConfigService;
import kd.tsc.tsrsc.common.enums.TSRSCSyncBoTypeEnum;

class HelperJobsTest {
    private final DatabaseLinkHelper links = DatabaseLinkHelper.getInstance();

    @BeforeEach
    void emptyStore() {
        // Clearing first limits the size and get(0) checks to rows this test saved. User 7 is the
        // creator the sync record test expects.
        Store.clear();
        RequestContext.get().setCurrUserId(7L);
    }

    @Test
    void atsMessagesKeepOnlyTheTenantsPendingOnesNewestFirstAndAnEmptyReasonKeepsTheEarlierOne() {
        ATSMsgRecordHelper msgs = ATSMsgRecordHelper.getInstance();
        // There are three pending (status A) t1 messages created at 1, 3 and 2 ms, one t1 message
        // in status B, and one A message of tenant t2.
        DynamicObject[] saved = msgs.saveATSMsg(new DynamicObject[]{msg("t1", "A", "old", 1), msg("t1", "A", "new", 3),
                msg("t1", "A", "mid", 2), msg("t1", "B", "done", 4), msg("t2", "A", "other", 5)});
        // The top 2 for t1 leave out "done" (status B), "other" (tenant t2) and "old" (beyond the
        // limit), newest first: 3 ms before 2 ms.
        assertEquals(Arrays.asList("new", "mid"), msgs.getTopNoDealMsg("t1", 2));
        msgs.modifyMsgStatus(saved[0].getLong("id"), "C", "failed");
        // The empty reason still moves the status to D, but exceptiondes is expected to keep
        // "failed".
        msgs.modifyMsgStatus(saved[0].getLong("id"), "D", "");
        DynamicObject changed = msgs.queryOne(saved[0].getPkValue());
        assertEquals("D", changed.getString("msgstatus"));
        assertEquals("failed", changed.getString("exceptiondes"));
    }

    @Test
    void topOrgIsTheEnabledOrgAtTheRootOfView24AndZeroWhenNothingJoins() {
        // Both orgs share fishrtr "1", so only enable and the structure rows tell them apart.
        DynamicObject top = Store.save("bos_org", "fishrtr", "1", "enable", "1");
        DynamicObject disabled = Store.save("bos_org", "fishrtr", "1", "enable", "0");
        Store.save("bos_org_structure", "org", disabled, "parent", 0L, "view", 24L);
        Store.save("bos_org_structure", "org", top, "parent", 0L, "view", 25L);
        // The only view-24 root is disabled and the enabled org sits in view 25, so nothing
        // qualifies and 0 is expected.
        assertEquals(0L, links.getTopOrgId());
        Store.save("bos_org_structure", "org", top, "parent", 0L, "view", 24L);
        assertEquals(top.getLong("id"), links.getTopOrgId());
    }

    @Test
    void apiKeyOfTheEditedTenantIsNotCountedButIsWithoutPkId() {
        DynamicObject tenant = Store.save("tsrsc_partner_tenant", "apikey", "key-1");
        // The key belongs to the tenant whose id is passed, so it is no clash. A null id or
        // another id makes the same key count as taken.
        assertFalse(links.isApiKeyExit(tenant.getLong("id"), "key-1"));
        assertTrue(links.isApiKeyExit(null, "key-1"));
        assertTrue(links.isApiKeyExit(tenant.getLong("id") + 1, "key-1"));
    }

    @Test
    void processIdComesFromTheEnabledLinkOfThePartnerWhoseApiKeyIsTheTenantId() {
        // The first two tenants use one value for both link key and API key; the third pairs link
        // key mk-2 with API key "other".
        tenant("Moka", "mk-1", "mk-1", "mk_proc");
        tenant("beisen", "bs-1", "bs-1", "bs_proc");
        tenant("Moka", "mk-2", "other", "mk_proc2");
        // "MK" is expected to resolve to the Moka tenant and "BS" to the beisen one, each
        // returning its serviceprgnum.
        assertEquals("mk_proc", links.getProcessId("mk-1", "MK"));
        assertEquals("bs_proc", links.getProcessId("bs-1", "BS"));
        // bs-1 under "MK" finds no Moka tenant. mk-2 finds nothing because its tenant's API key is
        // "other".
        assertNull(links.getProcessId("bs-1", "MK"));
        assertNull(links.getProcessId("mk-2", "MK"));
    }

    @Test
    void dataSyncRecordIsCreatedOnceThenUpdatedInPlace() {
        DataSyncRecordHelper.recordDataSyncOperate(TSRSCSyncBoTypeEnum.ADMINORG, new Date(10), ThirdPartSystemEnum.MK);
        DynamicObject first = DataSyncRecordHelper.getDataSyncRecord(TSRSCSyncBoTypeEnum.ADMINORG, ThirdPartSystemEnum.MK);
        RequestContext.get().setCurrUserId(8L);
        // A second call by user 8 with an earlier time, 5 ms against 10, must update the same row,
        // not add one.
        DataSyncRecordHelper.recordDataSyncOperate(TSRSCSyncBoTypeEnum.ADMINORG, new Date(5), ThirdPartSystemEnum.MK);
        DynamicObject second = DataSyncRecordHelper.getDataSyncRecord(TSRSCSyncBoTypeEnum.ADMINORG, ThirdPartSystemEnum.MK);
        assertEquals(1, Store.find("tsrsc_datasyncrecord").size());
        assertEquals(first.getPkValue(), second.getPkValue());
        // The last call's time wins even though it is earlier. Creator and createtime survive,
        // while modifier becomes 8.
        assertEquals(new Date(5), second.getDate("lastsyntime"));
        assertEquals(7L, second.getLong("creator"));
        assertEquals(8L, second.getLong("modifier"));
        assertEquals(first.getDate("createtime"), second.getDate("createtime"));
    }

    @Test
    void tenantSavedThroughTheSharedHelperIsTheOneTheOtherHelpersRead() {
        PartnerTenantHelper shared = PartnerTenantHelper.Singleton.INSTANCE.getInstance();
        DynamicObject tenant = shared.generateEmptyDynamicObject();
        tenant.set("number", "T-1");
        tenant.set("enable", "0");
        shared.saveOne(tenant);
        // A tenant saved through the shared PartnerTenantHelper instance must be read back by
        // SynConfigService, with its enable value "0" as the status.
        assertEquals("T-1", SynConfigService.getTenantById(tenant.getLong("id")).getString("number"));
        assertEquals("0", SynConfigService.getTenantStatusById(tenant.getLong("id")));
    }

    @Test
    void rootNodeIsBoundWithItsSyncRecordAndShownOnTheSyncedOrgPage() {
        DynamicObject tenant = tenant("Moka", "mk-1", "mk-1", "mk_proc");
        DynamicObject adminOrg = Store.save("haos_adminorghr", "name", "Head office");
        long tenantId = tenant.getLong("id");
        // Before binding there is no root node. Afterwards the tenant resolves to the admin org,
        // and a tsrbs_synrecord row, the entity SynRecordService writes, names the same org.
        assertFalse(SynConfigService.isHaveARootNode(tenantId));
        SynConfigService.bindRootNode(tenantId, adminOrg);
        assertTrue(SynConfigService.isHaveARootNode(tenantId));
        assertEquals(adminOrg.getLong("id"), SynConfigService.getAdminOrgIdByTenantId(tenantId));
        assertEquals(adminOrg.getPkValue(), Store.find("tsrbs_synrecord").get(0).getLong("adminorg"));
        // The synced-org page opens as a main new tab with the tenant id, bound org id, partner
        // name and the tenant's hrorgfield org name.
        FormShowParameter page = SynConfigService.getSynedPopForm(tenantId);
        assertEquals("tsrbs_synadminorg_view", page.getFormId());
        assertEquals(ShowType.MainNewTabPage, page.getOpenStyle().getShowType());
        assertEquals(tenantId, (Long) page.getCustomParam("tenantId"));
        assertEquals(adminOrg.getLong("id"), (Long) page.getCustomParam("id"));
        assertEquals("Moka", page.getCustomParam("partner"));
        assertEquals("HR center", page.getCustomParam("hrorgfield"));
    }

    /**
     * Builds a message row without saving it, so saveATSMsg does the storing; createTime is in
     * milliseconds.
     */
    private static DynamicObject msg(String tenant, String status, String dataId, long createTime) {
        DynamicObject msg = new DynamicObject("tsrsc_atsmsgrecord");
        msg.set("tptenantid", tenant);
        msg.set("msgstatus", status);
        msg.set("tpdataid", dataId);
        msg.set("createtime", new Date(createTime));
        return msg;
    }

    /**
     * Saves an enabled partner tenant with a link config whose newpwd is linkKey and an HR org
     * named "HR center".
     */
    private static DynamicObject tenant(String partner, String linkKey, String apiKey, String processNumber) {
        return Store.save("tsrsc_partner_tenant", "partner", partner, "enable", "1", "apikey", apiKey,
                "serviceprgnum", processNumber, "linkconfig", Store.save("tsrsc_linkconfig", "newpwd", linkKey),
                "hrorgfield", Store.save("haos_adminorghr", "name", "HR center"));
    }
}
