/*
 * Runs a one-column query on the DAO's database and reads the answer by kind. Kind 1 answers
 * whether a first row exists with a non-zero value. Any other kind converts each row's string
 * through the uuid converter. The cursor is closed and the query released in the finally block on
 * every path, so an instance is run only once.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.pelvarel.vpn.service.data.ImportedDao_Impl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import java.util.concurrent.Callable;

/** Reads the first column of the query: kind 0 as a list of uuids, kind 1 as one boolean. */
public final class ImportedColumnCallable<T> implements Callable<T> {
    private final ImportedDao_Impl dao;
    private final RoomSQLiteQuery query;
    private final int kind;

    public ImportedColumnCallable(ImportedDao_Impl dao, RoomSQLiteQuery query, int kind) {
        this.dao = dao;
        this.query = query;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T call() {
        Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            if (kind == 1) {
                // No row, or a zero in the first row, gives false; a count of 3 gives true.
                Boolean exists = cursor.moveToFirst() && cursor.getInt(0) != 0;
                return (T) exists;
            }
            // Sized from the row count up front; an empty result gives an empty list, never null.
            List<UUID> uuids = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                uuids.add(dao.__converters.toUUID(cursor.getString(0)));
            }
            return (T) uuids;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
