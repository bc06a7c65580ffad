/*
 * Runs a query on the DAO's database and maps only its first row into an Imported, converting the
 * uuid and type text through the DAO's converters. The cursor is closed and the query released in
 * the finally block however call ends.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.pelvarel.vpn.service.data.Imported;
import com.pelvarel.vpn.service.data.ImportedDao_Impl;

import java.util.concurrent.Callable;

/** Loads the first imported row of the query, or null when there is none. */
public final class ImportedRowCallable implements Callable<Imported> {
    private final ImportedDao_Impl dao;
    private final RoomSQLiteQuery query;

    public ImportedRowCallable(ImportedDao_Impl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Imported call() {
        Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // An empty result answers null instead of throwing, so callers see a missing profile
            // as null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are found by name, not position, so the query's column order does not
            // matter. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
            return new Imported(
                    dao.__converters.toUUID(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "uuid"))),
                    cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")),
                    dao.__converters.toProfileType(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type"))),
                    cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "source")),
                    cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "interval")),
                    cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt")));
        } finally {
            cursor.close();
            query.release();
        }
    }
}
