/*
 * Performs one write of an Imported inside a transaction on the DAO's database. Kind 0 inserts
 * through the insertion adapter and answers the new row id as a Long. Any other kind updates
 * through the update adapter and answers Unit. Only a write that returns marks the transaction
 * successful; an exception skips that step, so endTransaction in finally rolls the write back.
 */
package dao;

import com.pelvarel.vpn.service.data.Imported;
import com.pelvarel.vpn.service.data.ImportedDao_Impl;

import java.util.concurrent.Callable;

import kotlin.Unit;

/** Kind 0 inserts the row and answers its row id; kind 1 updates it by uuid. */
public final class ImportedWriteCallable<T> implements Callable<T> {
    private final ImportedDao_Impl dao;
    private final Imported imported;
    private final int kind;

    public ImportedWriteCallable(ImportedDao_Impl dao, Imported imported, int kind) {
        this.dao = dao;
        this.imported = imported;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T call() {
        dao.__db.beginTransaction();
        try {
            Object result;
            if (kind == 0) {
                result = dao.__insertionAdapterOfImported.insertAndReturnId(imported);
            } else {
                dao.__updateAdapterOfImported.handle(imported);
                result = Unit.INSTANCE;
            }
            dao.__db.setTransactionSuccessful();
            return (T) result;
        } finally {
            dao.__db.endTransaction();
        }
    }
}
