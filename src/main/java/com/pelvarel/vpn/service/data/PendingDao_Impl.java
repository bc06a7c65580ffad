/*
 * Room implementation of PendingDao built on Room's coroutine support. Inserts go through an
 * insertion adapter whose INSERT OR REPLACE overwrites any row with the same uuid. Reads acquire a
 * RoomSQLiteQuery, walk a cursor and map rows back through Converters. Remove binds the uuid into
 * a shared prepared statement. Each write opens its own transaction, and UUIDs and profile types
 * are stored as converter strings, so keys written and keys queried must go through the same
 * Converters.
 */
package com.pelvarel.vpn.service.data;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvarel.vpn.service.model.Profile;

import dao.SharedDeleteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PendingDao_Impl implements PendingDao {
    public final RoomDatabase __db;
    /**
     * Converts UUID and Profile.Type to and from the strings stored in the uuid and type columns.
     */
    public final Converters __converters = new Converters();
    public final EntityInsertionAdapter<Pending> __insertionAdapterOfPending;
    public final SharedDeleteStatement __preparedStmtOfRemove;

    public PendingDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // bind fills positional parameters 1 to 6 in the column order of the INSERT text, so
        // changing either order requires changing the other.
        this.__insertionAdapterOfPending = new EntityInsertionAdapter<Pending>(roomDatabase) {
            @Override
            protected String createQuery() {
                // A second patch of the same profile replaces the pending row.
                return "INSERT OR REPLACE INTO `pending` (`uuid`,`name`,`type`,`source`,`interval`,`createdAt`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Pending pending) {
                stmt.bindString(1, __converters.fromUUID(pending.getUuid()));
                stmt.bindString(2, pending.getName());
                stmt.bindString(3, __converters.fromProfileType(pending.getType()));
                stmt.bindString(4, pending.getSource());
                stmt.bindLong(5, pending.getInterval());
                stmt.bindLong(6, pending.getCreatedAt());
            }
        };
        // Shared delete statement that remove acquires, binds to the uuid string and releases
        // after each call.
        this.__preparedStmtOfRemove = new SharedDeleteStatement(roomDatabase, 1);
    }

    @Override
    public Object insert(Pending pending, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, () -> {
            // If the adapter's insert throws before setTransactionSuccessful, endTransaction in
            // finally rolls the write back.
            __db.beginTransaction();
            try {
                __insertionAdapterOfPending.insert(pending);
                __db.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                __db.endTransaction();
            }
        }, continuation);
    }

    @Override
    public Object queryAllUUIDs(Continuation<? super List<UUID>> continuation) {
        // Rows come back oldest first by createdAt. Rows with equal createdAt have no defined
        // order, and an empty table yields an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT uuid FROM pending ORDER BY createdAt", 0);
        // The read runs without a transaction, and the cancellation signal lets a cancelled
        // coroutine abort the query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), () -> {
            Cursor cursor = DBUtil.query(__db, query, false, null);
            try {
                List<UUID> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(__converters.toUUID(cursor.getString(0)));
                }
                return result;
            } finally {
                // The cursor and the pooled query are released even when a UUID conversion throws,
                // so the query must not be reused after this call.
                cursor.close();
                query.release();
            }
        }, continuation);
    }

    @Override
    public Object queryByUUID(UUID uuid, Continuation<? super Pending> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM pending WHERE uuid = ?", 1);
        // The key is bound in the converter's string form, so it only matches rows written through
        // the same conversion.
        query.bindString(1, __converters.fromUUID(uuid));
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), () -> {
            Cursor cursor = DBUtil.query(__db, query, false, null);
            try {
                // When no row has this uuid, the method returns null, which Kotlin callers see as
                // Pending?.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // Columns are found by name, so the order of SELECT * does not matter, but a
                // missing column makes getColumnIndexOrThrow throw.
                return new Pending(
                        __converters.toUUID(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "uuid"))),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")),
                        __converters.toProfileType(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type"))),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "source")),
                        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "interval")),
                        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt")));
            } finally {
                cursor.close();
                query.release();
            }
        }, continuation);
    }

    @Override
    public Object remove(UUID uuid, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, () -> {
            // The statement is acquired per call and bound before the transaction starts, and the
            // finally block hands it back for the next remove.
            SupportSQLiteStatement stmt = __preparedStmtOfRemove.acquire();
            stmt.bindString(1, __converters.fromUUID(uuid));
            __db.beginTransaction();
            try {
                // The affected-row count is ignored, so removing a uuid with no row still commits
                // successfully.
                stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                __db.endTransaction();
                __preparedStmtOfRemove.release(stmt);
            }
        }, continuation);
    }
}
