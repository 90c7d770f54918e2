// The host's part, since the platform is not here: seeds a few records in the store, runs the tasks as the
// scheduler would, shows the application header as a form would, calls the helpers and prints what came back.
package example;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.tsc.tsrbd.common.enums.ThirdPartSystemEnum;
import kd.tsc.tsrbd.common.utils.PermissionServiceUtils;
import kd.tsc.tsrsc.business.domain.appfile.service.header.AppFileHeaderService;
import kd.tsc.tsrsc.business.domain.arf.service.SyncHcfHelper;
import kd.tsc.tsrsc.business.domain.atsmsgrec.ATSMsgRecordHelper;
import kd.tsc.tsrsc.business.domain.databaselink.DatabaseLinkHelper;
import kd.tsc.tsrsc.business.domain.datasync.DataSyncRecordHelper;
import kd.tsc.tsrsc.business.domain.partnertenant.PartnerTenantHelper;
import kd.tsc.tsrsc.business.domain.synconfig.SynConfigService;
import kd.tsc.tsrsc.business.domain.task.AppfileOfferDataHandleTask;
import kd.tsc.tsrsc.business.domain.task.AtsMsgTask;
import kd.tsc.tsrsc.common.enums.TSRSCSyncBoTypeEnum;
import services.IntegrationService;

public class HostExample {

    public static void main(String[] args) throws Exception {
        System.setProperty(PermissionServiceUtils.KEY_SETTING, "host-example-key");
        RequestContext.get().setCurrUserId(1001L);
        helpers();
        tasks();
        header();
        syncCandidate();
    }

    /** What the host's encrypted storage writes: Base64 of a random 12-byte IV and the AES/GCM cipher text. */
    public static String encrypt(String text) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] key = System.getProperty(PermissionServiceUtils.KEY_SETTING).getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, data, 0, 12);
        System.arraycopy(sealed, 0, data, 12, sealed.length);
        return Base64.getEncoder().encodeToString(data);
    }

    private static void helpers() {
        ATSMsgRecordHelper msgs = ATSMsgRecordHelper.getInstance();
        DynamicObject first = Store.save("tsrsc_atsmsgrecord", "tptenantid", "mk-1", "msgstatus", "A", "tpdataid", "d1",
                "createtime", new Date(1000));
        DynamicObject saved = new DynamicObject("tsrsc_atsmsgrecord");
        saved.set("tptenantid", "mk-1");
        saved.set("msgstatus", "A");
        saved.set("tpdataid", "d2");
        saved.set("createtime", new Date(2000));
        msgs.saveATSMsg(new DynamicObject[]{saved});
        System.out.println("Pending tpdataids of mk-1: " + msgs.getTopNoDealMsg("mk-1", 5));
        msgs.modifyMsgStatus(first.getLong("id"), "C", "no candidate");
        System.out.println("Message after modifyMsgStatus: " + msgs.queryOne(first.getPkValue()).getString("msgstatus")
                + ", " + msgs.queryOne(first.getPkValue()).getString("exceptiondes"));

        DynamicObject org = Store.save("bos_org", "name", "Group", "fishrtr", "1", "enable", "1");
        Store.save("bos_org_structure", "org", org, "parent", 0L, "view", 24L);
        System.out.println("Top org id: " + DatabaseLinkHelper.getInstance().getTopOrgId() + " (org " + org.getPkValue() + ")");

        PartnerTenantHelper tenants = PartnerTenantHelper.Singleton.INSTANCE.getInstance();
        DynamicObject link = Store.save("tsrsc_linkconfig", "newpwd", "mk-1");
        DynamicObject hrOrg = Store.save("haos_adminorghr", "name", "HR center");
        DynamicObject mk = tenants.generateEmptyDynamicObject();
        mk.set("number", "MK-T1");
        mk.set("partner", "Moka");
        mk.set("enable", "1");
        mk.set("apikey", "mk-1");
        mk.set("serviceprgnum", "tsrsc_mk_proc");
        mk.set("linkconfig", link);
        mk.set("hrorgfield", hrOrg);
        mk.set("createtime", new Date(0));
        tenants.saveOne(mk);
        Store.save("tsrsc_partner_tenant", "number", "BS-T1", "partner", "beisen", "enable", "0", "apikey", "bs-1");
        System.out.println("Partner tenants through the shared helper: " + tenants.query("number", null).length);
        DatabaseLinkHelper links = DatabaseLinkHelper.getInstance();
        System.out.println("Apikey mk-1 used by another tenant: " + links.isApiKeyExit(mk.getLong("id"), "mk-1")
                + "; by any tenant: " + links.isApiKeyExit(null, "mk-1"));
        System.out.println("Process number of MK link mk-1: " + links.getProcessId("mk-1", "MK"));

        DataSyncRecordHelper.recordDataSyncOperate(TSRSCSyncBoTypeEnum.ADMINORG, new Date(5000), ThirdPartSystemEnum.MK);
        System.out.println("Last sync time: " + DataSyncRecordHelper.getDataSyncRecord(TSRSCSyncBoTypeEnum.ADMINORG,
                ThirdPartSystemEnum.MK).getDate("lastsyntime").getTime());

        Long tenantId = mk.getLong("id");
        System.out.println("Root node before bind: " + SynConfigService.isHaveARootNode(tenantId));
        SynConfigService.bindRootNode(tenantId, org);
        System.out.println("Root node after bind: " + SynConfigService.isHaveARootNode(tenantId) + ", admin org "
                + SynConfigService.getAdminOrgIdByTenantId(tenantId));
        FormShowParameter synced = SynConfigService.getSynedPopForm(tenantId);
        System.out.println("Tenant " + SynConfigService.getTenantById(tenantId).getString("number") + " enable "
                + SynConfigService.getTenantStatusById(tenantId) + "; synced-org page " + synced.getFormId() + " partner "
                + synced.getCustomParam("partner") + ", hrorgfield " + synced.getCustomParam("hrorgfield"));
    }

    private static void tasks() throws Exception {
        DynamicObject appFile = Store.save("tsrsc_appfile_viewmabr", "offer", 0L);
        Store.save("tso_somk_offerbase", "appfile", appFile.getPkValue(), "status", 1050L, "offerletter", 71L, "isdelete", "0");
        DynamicObject offer = Store.save("tso_somk_offerbase", "appfile", appFile.getPkValue(), "status", 1020L,
                "offerletter", 72L, "isdelete", "0");
        DynamicObject induction = Store.save("tso_inductioninfo", "appfile", appFile.getPkValue());
        ScheduleServiceHelper.register("task-offer", "job-offer", "schedule-offer");
        AppfileOfferDataHandleTask offerTask = new AppfileOfferDataHandleTask();
        offerTask.setTaskId("task-offer");
        offerTask.execute(RequestContext.get(), new HashMap<>());
        DynamicObject linked = Store.find("tsrsc_appfile_viewmabr").get(0);
        System.out.println("Links: offer " + linked.getLong("offer.id") + " (" + offer.getPkValue() + "), offerletter "
                + linked.getLong("offerletter.id") + ", induction " + linked.getLong("inductioninfo.id") + " ("
                + induction.getPkValue() + "); job disabled " + ScheduleManager.isDisabled("job-offer")
                + ", schedule disabled " + ScheduleManager.isDisabled("schedule-offer"));

        Store.save("tsrsc_partner_tenant", "number", "MK-T2", "apikey", encrypt("mk-2"), "createtime", new Date());
        DynamicObject plain = Store.save("tsrsc_atsmsgrecord", "tpsys", "MK", "tptenantid", "mk-2", "msgstatus", "A",
                "messagetext", "{}");
        DynamicObject sealed = Store.save("tsrsc_atsmsgrecord", "tpsys", "MK", "tptenantid", encrypt("mk-2"),
                "msgstatus", "A", "messagetext", "{}");
        DynamicObject other = Store.save("tsrsc_atsmsgrecord", "tpsys", "MK", "tptenantid", "mk-9", "msgstatus", "A",
                "messagetext", "{}");
        Map<String, Object> params = new HashMap<>();
        params.put("sysType", "MK");
        new AtsMsgTask().execute(RequestContext.get(), params, new ShardingParam("MK-T2"));
        ThreadPool.awaitAll();
        System.out.println("Processes started: " + IntegrationService.STARTS);
        for (DynamicObject msg : new DynamicObject[]{plain, sealed, other}) {
            System.out.println("Message " + msg.getPkValue() + " status "
                    + ATSMsgRecordHelper.getInstance().queryOne(msg.getPkValue()).getString("msgstatus"));
        }
    }

    private static void header() {
        DynamicObject stdRsm = Store.save("tstpm_stdrsm", "name", "Li Lei", "photo", "old.png");
        DynamicObject resume = Store.save("tstpm_srrsm", "stdrsm", stdRsm.getPkValue(), "photo", "old.png",
                "workingyears", 3, "recentposition", "Engineer", "recentcompany", "ACME", "gender", Store.save("bd_gender", "name", "M"));
        DynamicObject appFile = Store.save("tspr_appfile", "filestatus", "A", "name", "Li Lei", "number", "AF-1",
                "appres", resume, "stdrsm", stdRsm, "phone", "13800000000", "email", "li@example.com",
                "highesteducation", Store.save("bd_education", "name", "Master"),
                "position", Store.save("tsrbd_position", "name", "Java developer"),
                "recrutyp", Store.save("tsrbd_recrutyp", "name", "Campus"));
        Store.save("tspr_appfile", "filestatus", "C", "name", "Li Lei", "number", "AF-0", "appres", resume, "stdrsm", stdRsm);
        Store.save("tspr_appfileflowlock", "stdrsm", stdRsm.getPkValue(), "locktype", "offer");

        FormShowParameter parameter = new FormShowParameter();
        parameter.setPageId("page-1");
        parameter.setCustomParam("id", appFile.getPkValue());
        PlainFormView parent = new PlainFormView(new FormShowParameter(), null);
        PlainFormView view = new PlainFormView(parameter, parent);
        AppFileHeaderService header = new AppFileHeaderService();
        System.out.println("Items hidden: " + header.getHideItemList(view).size() + ", photo shown " + view.visible.get("photo"));
        header.initData(view);
        System.out.println("Header values: " + new TreeMap<>(view.values));
        System.out.println("Position label: " + view.labels.get("applyposition").getText() + ", colours " + view.metadata);
        header.click(view, "vectorap7");
        header.click(view, "vectorap11");
        for (FormShowParameter shown : view.shownForms) {
            System.out.println("Form shown: " + shown.getFormId() + " " + shown.getOpenStyle().getShowType());
        }
        header.savePhoto(appFile.getPkValue(), "new.png");
        System.out.println("Photo on application resume: " + Store.find("tstpm_srrsm").get(0).getString("photo")
                + ", on standard resume: " + Store.find("tstpm_stdrsm").get(0).getString("photo"));
    }

    private static void syncCandidate() {
        DynamicObject arf = Store.save("tstpm_arfrsm", "name", "Han Meimei", "phone", "13900000000");
        DynamicObject appFile = Store.save("tspr_appfile", "name", "Han Meimei", "number", "AF-2", "arfrsm", arf);
        Store.save("tsrbd_mtdobjtable", "formtype", "7", "recrutyp", 1020L, "ecosystem", "MK", "ismainentity", false,
                "entitykey", "tstpm_arfrsmeduexp");
        Store.save("tstpm_arfrsmeduexp", "rsm", arf.getPkValue(), "school", "Peking University");
        Store.save("tstpm_arfrsmeduexp", "rsm", arf.getPkValue(), "school", "Tsinghua University");
        Store.save("bos_attachment", "entitynum", "tstpm_arfrsm", "interid", arf.getPkValue(), "customfilename", "cv.pdf");
        Store.save("bos_attachment", "entitynum", "tstpm_arfrsm", "interid", arf.getPkValue(), "customfilename", "offer.pdf");
        DynamicObject offer = Store.save("tso_somk_offerbase", "appfile", appFile.getPkValue());
        Store.save("bos_attachment", "entitynum", "tso_somk_offerbase", "interid", offer.getPkValue(), "description", "offer.pdf");
        System.out.println("Synced: " + SyncHcfHelper.updateArfToCandidate(appFile.getLong("id"), true));
        System.out.println("Candidate: " + Store.find("hcf_candidate").get(0));
        System.out.println("Entry rows: " + Store.find("hcf_canentry").size() + ", attachments: "
                + Store.find("bos_attachment", new QFilter("entitynum", "=", "hcf_canbaseinfo")));
    }
}
