// Stands in for the platform's TX: opens a transaction on the H2 store (a nested one joins the outer).
package kd.bos.db.tx;

import java.sql.SQLException;

import kd.bos.db.DataStore;

public final class TX {
    private TX() {
    }

    public static TXHandle required(String name) {
        try {
            boolean outer = DataStore.conn().getAutoCommit();
            DataStore.conn().setAutoCommit(false);
            return new TXHandle(outer);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static TXHandle requiresNew(String name) {
        return required(name);
    }
}
