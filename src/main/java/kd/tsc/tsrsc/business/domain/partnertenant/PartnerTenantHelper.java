/*
 * Holds one shared HRBaseServiceHelper bound to tsrsc_partner_tenant; the constructor is private,
 * so callers reach it only through Singleton.INSTANCE.getInstance(), created once when the enum
 * loads.
 */
package kd.tsc.tsrsc.business.domain.partnertenant;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PartnerTenantHelper extends HRBaseServiceHelper {

    private PartnerTenantHelper(String entityName) {
        super(entityName);
    }


    public enum Singleton {

        INSTANCE;

        private final PartnerTenantHelper instance;

        Singleton() {
            this.instance =  new PartnerTenantHelper("tsrsc_partner_tenant");
        }

        public PartnerTenantHelper getInstance() {
            return instance;
        }
    }

}
