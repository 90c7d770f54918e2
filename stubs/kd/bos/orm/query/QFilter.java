// Stand-in for the host platform's ORM filter, evaluated against stored records.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nested = new ArrayList<>();
    private final List<Boolean> joinedByAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        return join(true, filter);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        return join(false, filter);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Conditions joined with and/or are applied from left to right. */
    public boolean test(DynamicObject record) {
        boolean passed = compare(record.get(property));
        for (int i = 0; i < nested.size(); i++) {
            passed = joinedByAnd.get(i) ? passed && nested.get(i).test(record) : passed || nested.get(i).test(record);
        }
        return passed;
    }

    public static boolean matches(DynamicObject record, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private QFilter join(boolean and, QFilter filter) {
        nested.add(filter);
        joinedByAnd.add(and);
        return this;
    }

    private boolean compare(Object actual) {
        // Only =, !=, in, is null and is not null are evaluated here; other operators the
        // platform's QFilter accepts, such as > or like, throw UnsupportedOperationException in
        // this stub.
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return ((Collection<?>) value).stream().anyMatch(v -> same(actual, v));
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            default:
                throw new UnsupportedOperationException(cp);
        }
    }

    /** A reference compares by its id; numbers, texts and flags compare by their text. */
    private static boolean same(Object actual, Object expected) {
        Object a = actual instanceof DynamicObject ? ((DynamicObject) actual).getPkValue() : actual;
        return a != null && expected != null && String.valueOf(a).equals(String.valueOf(expected));
    }
}
