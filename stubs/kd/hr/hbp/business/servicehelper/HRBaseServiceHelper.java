// Stand-in for the host's HR data helper of one entity: reads copies from the shared store and writes back to it.
package kd.hr.hbp.business.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(Object pk) {
        return loadDynamicObject(new QFilter("id", "=", pk));
    }

    public DynamicObject queryOne(String properties, QFilter... filters) {
        // properties is ignored and the first match comes back as a full record, unlike the
        // platform's helper, which loads only the named properties.
        return loadDynamicObject(filters);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        List<DynamicObject> found = Store.find(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(String entity, QFilter[] filters) {
        return Store.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String properties, QFilter[] filters) {
        return query(properties, filters, null);
    }

    public DynamicObject[] query(String properties, QFilter[] filters, String orderBy) {
        return query(properties, filters, orderBy, -1);
    }

    /** orderBy is one property with an optional asc or desc; top below 0 reads all. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DynamicObject[] query(String properties, QFilter[] filters, String orderBy, int top) {
        // properties is ignored here too, so every row carries all stored values, while the
        // platform's helper reads only the listed properties.
        List<DynamicObject> found = Store.find(entityName, filters);
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> byValue = Comparator.comparing(d -> (Comparable) d.get(order[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            found.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byValue.reversed() : byValue);
        }
        return found.stream().limit(top < 0 ? Long.MAX_VALUE : top).toArray(DynamicObject[]::new);
    }

    public boolean isExists(QFilter... filters) {
        return loadDynamicObject(filters) != null;
    }

    public DynamicObject[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            Store.write(entityName, record);
        }
        return records;
    }

    public DynamicObject saveOne(DynamicObject record) {
        return Store.write(entityName, record);
    }

    public void update(DynamicObject[] records) {
        save(records);
    }

    public void updateOne(DynamicObject record) {
        saveOne(record);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }
}
