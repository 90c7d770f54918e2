/*
 * Looks up organizations and tsrsc_partner_tenant rows through a singleton. getTopOrgId joins
 * enabled bos_org rows with structure rows that have parent 0 in view 24 and returns the first org
 * id, or 0 if none match. isApiKeyExit checks that an API key is unique, and getProcessId maps a
 * tenant code to a partner name and returns the service program number of the enabled link whose
 * key matches the tenant id.
 */
package kd.tsc.tsrsc.business.domain.databaselink;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 服务类
 */
public class DatabaseLinkHelper {

    private DatabaseLinkHelper() {
    }

    public static DatabaseLinkHelper getInstance() {
        return DatabaseLinkHelper.Instance.INSTANCE;
    }

    private static class Instance {
        private final static DatabaseLinkHelper INSTANCE = new DatabaseLinkHelper();
    }

    /**
     * Static, so it exists before getInstance is first called and is shared by all instance
     * methods.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tsrsc_partner_tenant");

    public long getTopOrgId(){
        QFilter rightFilter = new QFilter("fishrtr", "=", "1").and(new QFilter("enable", "=", "1"));
        QFilter leftFilter = new QFilter("parent.id", "=", 0).and(new QFilter("view.id", "=", 24));

        DataSet rightDataSet = QueryServiceHelper.queryDataSet(
                "bos_org",
                "bos_org",
                "id",
                rightFilter.toArray(),
                null);
        DataSet leftDataSet = QueryServiceHelper.queryDataSet(
                "bos_org_structure",
                "bos_org_structure",
                "org",
                leftFilter.toArray(), null
        );

        // Inner join on bos_org.id = structure.org keeps only orgs that meet both filters.
        DataSet orgSet = rightDataSet.
                join(leftDataSet).
                on("id", "org").
                select(new String[]{"id"})
                .finish();
        // The finally block closes all three data sets whether or not a row is returned.
        try {
            // Only the first joined row is read.
            if(orgSet.hasNext()){
                Row row = orgSet.next();
                return row.getLong("id");
            }
        } finally {
            orgSet.close();
            leftDataSet.close();
            rightDataSet.close();
        }
        return 0L;
    }

    /**
     * 判断APIkey是否已被其他记录使用
     * @param pkId 当前记录主键，为空或不大于0时不排除
     * @param apiKey APIkey
     * @return 是否已存在
     */
    public boolean isApiKeyExit(Long pkId, String apiKey) {
        QFilter apiKeyFilter = new QFilter("apikey", "=", apiKey);
        // Excluding the record's own id lets an edit keep its current key; e.g. pkId 5 holding key
        // k is not counted as a duplicate of itself.
        if(pkId != null && pkId > 0){
            apiKeyFilter.and(new QFilter("id", "!=", pkId));
        }
        return SERVICE_HELPER.isExists(apiKeyFilter);
    }

    public String getProcessId(String tenantId, String tenantNum) {
        String sys = null;
        // Tenant codes MK and BS choose the partner name; tenantNum must not be null.
        if(tenantNum.equals("MK")){
            sys = "Moka";
        }
        if(tenantNum.equals("BS")){
            sys = "beisen";
        }
        QFilter partnerFilter = new QFilter("partner", "=", sys);
        QFilter statusFilter = new QFilter("enable", "=", "1");
        // tenantId is matched against linkconfig.newpwd here and against apikey below, so a value
        // is returned only when both equal tenantId.
        QFilter linkKey = new QFilter("linkconfig.newpwd", "=", tenantId);
        DynamicObject dynamicObject = SERVICE_HELPER.queryOne("serviceprgnum,apikey", new QFilter[]{partnerFilter, statusFilter, linkKey});
        if(dynamicObject != null) {
            String apiKey = dynamicObject.getString("apikey");
            if (tenantId.equals(apiKey)) {
                return (String) dynamicObject.get("serviceprgnum");
            }
        }
        return null;
    }
}
