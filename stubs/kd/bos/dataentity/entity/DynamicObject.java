// Stand-in for the host platform's data entity: one record of an entity, its values by property name.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.orm.Store;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final DataEntityState state;

    public DynamicObject(String entityName) {
        this(entityName, false);
    }

    public DynamicObject(String entityName, boolean fromDatabase) {
        type = new DynamicObjectType(entityName);
        state = new DataEntityState(fromDatabase);
    }

    /** Dotted paths go through the referenced records; a null step gives null. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        DynamicObject ref = getDynamicObject(path.substring(0, dot));
        return ref == null ? null : ref.get(path.substring(dot + 1));
    }

    /**
     * Any name is stored here; the platform's record throws for a property its type lacks.
     */
    public void set(String property, Object value) {
        values.put(property, value);
    }

    /** Copies every value of the other record into this one. */
    public void putAll(DynamicObject other) {
        values.putAll(other.values);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    /** A stored reference is read as the referenced record holds it now; a plain id gives a record with that id. */
    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        if (value == null || value instanceof DynamicObject) {
            return value == null ? null : Store.resolve((DynamicObject) value);
        }
        DynamicObject ref = new DynamicObject(null);
        ref.set("id", value);
        return ref;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
