// Stands in for the platform's TXHandle: a transaction on the H2 store, committed on close unless marked for rollback.
package kd.bos.db.tx;

import java.sql.SQLException;

import kd.bos.db.DataStore;

public class TXHandle implements AutoCloseable {
    private final boolean outer;
    private boolean rollback;

    TXHandle(boolean outer) {
        this.outer = outer;
    }

    public void markRollback() {
        rollback = true;
    }

    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    @Override
    public void close() {
        if (!outer) {
            return;
        }
        try {
            if (rollback) {
                DataStore.conn().rollback();
            } else {
                DataStore.conn().commit();
            }
            DataStore.conn().setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
