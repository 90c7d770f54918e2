// Stand-in for the host platform's data set: rows in memory, with an inner join.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DataSet {
    private final List<Map<String, Object>> rows;
    private final Iterator<Map<String, Object>> cursor;
    private DataSet right;
    private String leftField;
    private String rightField;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
        this.cursor = rows.iterator();
    }

    public DataSet join(DataSet right) {
        DataSet join = new DataSet(rows);
        join.right = right;
        return join;
    }

    public DataSet on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    /** The joined rows with the fields named; a field is taken from the left row where it has one. */
    public DataSet select(String[] fields) {
        List<Map<String, Object>> joined = new ArrayList<>();
        for (Map<String, Object> left : rows) {
            for (Map<String, Object> other : right.rows) {
                if (left.get(leftField) != null && Objects.equals(left.get(leftField), other.get(rightField))) {
                    Map<String, Object> row = new HashMap<>();
                    for (String field : fields) {
                        row.put(field, left.containsKey(field) ? left.get(field) : other.get(field));
                    }
                    joined.add(row);
                }
            }
        }
        return new DataSet(joined);
    }

    public DataSet finish() {
        return this;
    }

    public boolean hasNext() {
        return cursor.hasNext();
    }

    public Row next() {
        return new Row(cursor.next());
    }

    /** Rows in memory hold nothing to release. */
    public void close() {
    }
}
