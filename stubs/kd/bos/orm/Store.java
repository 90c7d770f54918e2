// Stand-in for the host platform's database: records per entity name, in memory, shared by all helpers.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1000);

    private Store() {
    }

    /** Copies of the records that pass all filters, marked as loaded from the database. */
    public static synchronized List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (QFilter.matches(record, filters)) {
                found.add(copy(entity, record, true));
            }
        }
        return found;
    }

    /** Gives a new record an id, then writes its values over the stored record. */
    public static synchronized DynamicObject write(String entity, DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", IDS.incrementAndGet());
        }
        table(entity).computeIfAbsent(record.getLong("id"), id -> new DynamicObject(entity)).putAll(record);
        return record;
    }

    public static synchronized void delete(String entity, QFilter... filters) {
        table(entity).values().removeIf(record -> QFilter.matches(record, filters));
    }

    /** The stored state of a referenced record, or the reference itself when it is not stored. */
    public static synchronized DynamicObject resolve(DynamicObject ref) {
        DynamicObject stored = table(ref.getDynamicObjectType().getName()).get(ref.getLong("id"));
        return stored == null ? ref : copy(ref.getDynamicObjectType().getName(), stored, true);
    }

    /** Saves a new record of the entity from property and value pairs, for the host's seeding. */
    public static DynamicObject save(String entity, Object... propertiesAndValues) {
        DynamicObject record = new DynamicObject(entity);
        for (int i = 0; i < propertiesAndValues.length; i += 2) {
            record.set((String) propertiesAndValues[i], propertiesAndValues[i + 1]);
        }
        return write(entity, record);
    }

    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> snapshot = new HashMap<>();
        TABLES.forEach((entity, table) -> {
            Map<Long, DynamicObject> copy = snapshot.computeIfAbsent(entity, e -> new LinkedHashMap<>());
            table.forEach((id, record) -> copy.put(id, copy(entity, record, false)));
        });
        return snapshot;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        TABLES.clear();
        TABLES.putAll(snapshot);
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(String.valueOf(entity), e -> new LinkedHashMap<>());
    }

    private static DynamicObject copy(String entity, DynamicObject record, boolean fromDatabase) {
        DynamicObject copy = new DynamicObject(entity, fromDatabase);
        copy.putAll(record);
        return copy;
    }
}
