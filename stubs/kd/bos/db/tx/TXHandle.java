// Stand-in for the host platform's transaction handle: a rollback puts the store back as it was at the start.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;

public class TXHandle implements AutoCloseable {
    private final Map<String, Map<Long, DynamicObject>> start = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(start);
        }
    }
}
