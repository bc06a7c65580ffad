/*
 * Room data-access object for the imported table, run through CoroutinesRoom so each call suspends
 * on the given Continuation. Lookups pass false for the transaction flag and get a cancellation
 * signal; insert, update and remove pass true and run inside a transaction. UUID parameters go
 * through the shared Converters to a string, and a null result binds SQL NULL. The helper
 * callables receive this so they can reach __db and __converters.
 */
package com.pelvarel.vpn.service.data;

import common.RoomCallable;

import dao.ImportedUpdateAdapter;
import dao.ImportedInsertionAdapter;
import dao.ImportedWriteCallable;
import dao.ImportedColumnCallable;
import dao.SharedDeleteStatement;
import dao.ImportedRowCallable;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ImportedDao_Impl implements ImportedDao {
    public final RoomDatabase __db;
    public final ImportedUpdateAdapter __updateAdapterOfImported;
    public final ImportedInsertionAdapter __insertionAdapterOfImported;
    public final Converters __converters = new Converters();
    public final SharedDeleteStatement __preparedStmtOfRemove;

    public ImportedDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // The adapters and delete statement are built once against the same database and reused by
        // every call.
        this.__insertionAdapterOfImported = new ImportedInsertionAdapter(this, roomDatabase);
        this.__updateAdapterOfImported = new ImportedUpdateAdapter(this, roomDatabase);
        this.__preparedStmtOfRemove = new SharedDeleteStatement(roomDatabase, 0);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object exists(UUID uuid, Continuation<? super Boolean> continuation) {
        // The argument count 1 matches the single ? placeholder; a null converted UUID binds NULL,
        // and since uuid = NULL is never true in SQL, the EXISTS subquery then finds no row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM imported WHERE uuid = ?)", 1);
        String fromUUID = this.__converters.fromUUID(uuid);
        if (fromUUID == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fromUUID);
        }
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new ImportedColumnCallable(this, query, 1), continuation);
    }

    @Override
    public Object insert(Imported imported, Continuation<? super Long> continuation) {
        // insert and update share ImportedWriteCallable, told apart only by its last argument, 0
        // here and 1 in update().
        return CoroutinesRoom.execute(this.__db, true, new ImportedWriteCallable(this, imported, 0), continuation);
    }

    @Override
    public Object queryAllUUIDs(Continuation<? super List<UUID>> continuation) {
        // No parameters, so the query is acquired with 0 arguments; rows come back ordered by
        // createdAt. It uses the same ImportedColumnCallable class as exists(), selected by last
        // argument 0 instead of 1.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new ImportedColumnCallable(this, RoomSQLiteQuery.acquire("SELECT uuid FROM imported ORDER BY createdAt", 0), 0), continuation);
    }

    @Override
    public Object queryByUUID(UUID uuid, Continuation<? super Imported> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM imported WHERE uuid = ?", 1);
        String fromUUID = this.__converters.fromUUID(uuid);
        if (fromUUID == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fromUUID);
        }
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new ImportedRowCallable(this, query), continuation);
    }

    @Override
    public Object remove(UUID uuid, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new RoomCallable(1, this, uuid), continuation);
    }

    @Override
    public Object update(Imported imported, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new ImportedWriteCallable(this, imported, 1), continuation);
    }
}
