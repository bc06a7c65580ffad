/*
 * Builds a DELETE with one placeholder per proxy name, binds the profile uuid first and the names
 * after it, and runs it inside a transaction on the DAO's database. For example, proxies A and B
 * give proxy IN (?,?), with the uuid at 1, A at 2 and B at 3.
 */
package dao;

import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvarel.vpn.service.data.SelectionDao_Impl;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;

/** Deletes the selections of the named groups of one profile, in one statement. */
public final class RemoveSelectionsCallable implements Callable<Unit> {
    private final SelectionDao_Impl dao;
    private final List<String> proxies;
    private final UUID uuid;

    public RemoveSelectionsCallable(SelectionDao_Impl dao, List<String> proxies, UUID uuid) {
        this.dao = dao;
        this.proxies = proxies;
        this.uuid = uuid;
    }

    @Override
    public Unit call() {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("DELETE FROM selections WHERE uuid = ? AND proxy IN (");
        StringUtil.appendPlaceholders(sql, proxies.size());
        sql.append(")");
        // A new statement is compiled on each call, outside the transaction, because its
        // placeholder count depends on the list size.
        SupportSQLiteStatement stmt = dao.__db.compileStatement(sql.toString());
        stmt.bindString(1, dao.__converters.fromUUID(uuid));
        int index = 2;
        for (String proxy : proxies) {
            stmt.bindString(index++, proxy);
        }
        dao.__db.beginTransaction();
        try {
            // The count of deleted rows is ignored; deleting nothing still commits and answers
            // Unit.
            stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
        }
    }
}
