/*
 * Runs one DAO body as a Callable, picked by kind. It works directly on state the DAO owns: its
 * database, converters and shared prepared statement. Because dao and arg are untyped and only
 * cast in call, a caller that pairs a kind with the wrong DAO or argument gets a
 * ClassCastException when call runs. Any other kind throws IllegalArgumentException. Kind 1
 * deletes inside its own transaction, while kind 3 only reads and maps rows to Selection values.
 */
package common;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvarel.vpn.service.data.ImportedDao_Impl;
import com.pelvarel.vpn.service.data.Selection;
import com.pelvarel.vpn.service.data.SelectionDao_Impl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * The DAOs' remaining bodies: kind 1 removes an imported profile by uuid (dao ImportedDao_Impl,
 * arg the UUID); kind 3 reads one profile's selections (dao SelectionDao_Impl, arg the query).
 */
public final class RoomCallable<T> implements Callable<T> {
    /**
     * Chooses the body in call; only 1 and 3 are handled.
     */
    private final int kind;
    /**
     * Either an ImportedDao_Impl or a SelectionDao_Impl, matching kind.
     */
    private final Object dao;
    /**
     * Either a UUID for kind 1 or a prepared RoomSQLiteQuery for kind 3.
     */
    private final Object arg;

    public RoomCallable(int kind, Object dao, Object arg) {
        this.kind = kind;
        this.dao = dao;
        this.arg = arg;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T call() {
        switch (kind) {
            case 1:
                return (T) removeImported((ImportedDao_Impl) dao, (UUID) arg);
            case 3:
                return (T) querySelections((SelectionDao_Impl) dao, (RoomSQLiteQuery) arg);
            default:
                throw new IllegalArgumentException("unknown room callable " + kind);
        }
    }

    private static Unit removeImported(ImportedDao_Impl dao, UUID uuid) {
        SupportSQLiteStatement stmt = dao.__preparedStmtOfRemove.acquire();
        String value = dao.__converters.fromUUID(uuid);
        // A null string from the converter is bound as SQL NULL instead of being passed to
        // bindString.
        if (value == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value);
        }
        // If executeUpdateDelete throws, endTransaction in finally rolls the delete back because
        // setTransactionSuccessful was never reached.
        dao.__db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
            // The statement returns to the DAO's shared holder even when the delete throws, so
            // later removes can still acquire it.
            dao.__preparedStmtOfRemove.release(stmt);
        }
    }

    private static List<Selection> querySelections(SelectionDao_Impl dao, RoomSQLiteQuery query) {
        Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // Column indexes are resolved once before the loop, and a query lacking any of the
            // three columns throws here.
            int uuidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int proxyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "proxy");
            int selectedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "selected");
            // No matching rows yield an empty list, not null.
            List<Selection> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new Selection(
                        dao.__converters.toUUID(cursor.getString(uuidColumn)),
                        cursor.getString(proxyColumn),
                        cursor.getString(selectedColumn)));
            }
            return result;
        } finally {
            cursor.close();
            // The passed query is released to Room's pool after this single call.
            query.release();
        }
    }
}
