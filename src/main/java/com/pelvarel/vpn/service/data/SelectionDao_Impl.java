/*
 * Room data-access object for the selections table mixing two calling styles: querySelections and
 * removeSelections suspend through CoroutinesRoom, while removeSelected and setSelected block the
 * calling thread and manage their own transaction. Both blocking methods first call
 * assertNotSuspendingTransaction, which fails fast if a suspending Room transaction is open, then
 * wrap the write so an exception skips setTransactionSuccessful and endTransaction rolls it back.
 */
package com.pelvarel.vpn.service.data;

import common.RoomCallable;

import dao.RemoveSelectionsCallable;
import dao.SelectionInsertionAdapter;
import dao.SharedDeleteStatement;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SelectionDao_Impl implements SelectionDao {
    public final RoomDatabase __db;
    public final SelectionInsertionAdapter __insertionAdapterOfSelection;
    public final Converters __converters = new Converters();
    public final SharedDeleteStatement __preparedStmtOfRemoveSelected;

    public SelectionDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSelection = new SelectionInsertionAdapter(this, roomDatabase);
        this.__preparedStmtOfRemoveSelected = new SharedDeleteStatement(roomDatabase, 2);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object querySelections(UUID uuid, Continuation<? super List<Selection>> continuation) {
        // A null UUID after conversion binds NULL, which matches no row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM selections WHERE uuid = ?", 1);
        String fromUUID = this.__converters.fromUUID(uuid);
        if (fromUUID == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fromUUID);
        }
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new RoomCallable(3, this, query), continuation);
    }

    @Override
    public void removeSelected(UUID uuid, String proxy) {
        SharedSQLiteStatement sharedSQLiteStatement = this.__preparedStmtOfRemoveSelected;
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired once per call and handed back in finally, after the
        // transaction ends, so it can be reused even when the delete throws.
        SupportSQLiteStatement stmt = sharedSQLiteStatement.acquire();
        String fromUUID = this.__converters.fromUUID(uuid);
        // Parameter 1 is the uuid and parameter 2 the proxy; nulls bind as SQL NULL.
        if (fromUUID == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, fromUUID);
        }
        if (proxy == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, proxy);
        }
        this.__db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            sharedSQLiteStatement.release(stmt);
        }
    }

    @Override
    public Object removeSelections(UUID uuid, List<String> proxies, Continuation<? super Unit> continuation) {
        // Runs RemoveSelectionsCallable with the transaction flag set, so its work commits as one
        // unit.
        return CoroutinesRoom.execute(this.__db, true, new RemoveSelectionsCallable(this, proxies, uuid), continuation);
    }

    @Override
    public void setSelected(Selection selection) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The insert runs in its own transaction; what happens on a conflicting row is decided
            // by SelectionInsertionAdapter.
            this.__insertionAdapterOfSelection.insert(selection);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
