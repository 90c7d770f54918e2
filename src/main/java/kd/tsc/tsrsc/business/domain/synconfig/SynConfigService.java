/*
 * Manages the binding between a partner tenant and an external admin org, kept in
 * tsrbs_bindextternalorg with the tenant id stored as text in partnertenant. Reads come from that
 * binding or from the tenant row in tsrsc_partner_tenant. bindRootNode writes the binding and a
 * sync record in one transaction, and getSynedPopForm builds the view page from both the binding
 * and the tenant. The getters that dereference the binding need one to exist, which
 * isHaveARootNode can check first.
 */
package kd.tsc.tsrsc.business.domain.synconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.synrecord.SynRecordService;

public class SynConfigService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsrbs_bindextternalorg");
    
    public static boolean isHaveARootNode(Long id) {
        // The id is turned into a string because partnertenant holds it as text; saveTenant writes
        // it the same way.
        DynamicObject result = HELPER.loadDynamicObject(new QFilter("partnertenant", "=", String.valueOf(id)));
        return  null != result;
    }
    
    public static Long getAdminOrgIdByTenantId(Long id) {
        DynamicObject result = HELPER.loadDynamicObject(new QFilter("partnertenant", "=", String.valueOf(id)));
        // With no binding row result is null and this line throws, so a binding must already exist
        // for this tenant.
        DynamicObject foreignAdminOrg = result.getDynamicObject("oreignadminorg");
        return foreignAdminOrg.getLong("id");
    }
    
    public static DynamicObject getTenantById(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_partner_tenant");
        return serviceHelper.loadDynamicObject(new QFilter("id","=",id));
    } 
    
    public static void saveTenant(Long tenantId,Long adminOrgId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tsrbs_bindextternalorg");
        dynamicObject.set("partnertenant", String.valueOf(tenantId));
        dynamicObject.set("oreignadminorg", adminOrgId);
        dynamicObject.set("synchstatus", "1");
        dynamicObject.set("enable", "1");
        HELPER.saveOne(dynamicObject);
    } 

    public static FormShowParameter getSynedPopForm(Long pkId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsrbs_synadminorg_view");
        formShowParameter.setCustomParam("tenantId", pkId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Both lookups here assume the tenant and its binding exist; the form receives the bound
        // org id as id, plus the tenant's partner and HR org name.
        formShowParameter.setCustomParam("id", SynConfigService.getAdminOrgIdByTenantId(pkId));
        DynamicObject tenant = SynConfigService.getTenantById(pkId);
        formShowParameter.setCustomParam("partner", tenant.getString("partner"));
        formShowParameter.setCustomParam("hrorgfield", tenant.getDynamicObject("hrorgfield").getString("name"));
        return formShowParameter;
    }

    public static String getTenantStatusById(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_partner_tenant");
        DynamicObject result = serviceHelper.queryOne("enable",new QFilter("id","=",id));
        return result.getString("enable");
    }

    public static void bindRootNode(Long pkId, DynamicObject adminOrg) {
        // TX.required joins a running transaction or opens one, so the binding and its sync record
        // commit or roll back together. Catching Exception and rethrowing compiles without a
        // throws clause because the try body throws no checked exception.
        TXHandle tx = TX.required();
        try {
            SynConfigService.saveTenant(pkId, adminOrg.getLong("id"));
            SynRecordService.saveSynRecordObjWithNewOp(adminOrg, pkId);
        } catch (Exception e) {
            // The rollback is marked and the exception passed on, so callers see that the bind
            // failed.
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }
}
