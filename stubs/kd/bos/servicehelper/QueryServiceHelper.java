// Stand-in for the host platform's query helper: data sets over the shared store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QueryServiceHelper {
    /** Rows of the selected fields; a reference gives its id. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : new HRBaseServiceHelper(entityName).query(selectFields, filters, orderBy)) {
            Map<String, Object> row = new HashMap<>();
            for (String field : selectFields.split(",")) {
                Object value = record.get(field.trim());
                row.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }
}
