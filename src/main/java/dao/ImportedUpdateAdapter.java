/*
 * The UPDATE is built once and bound for each entity. ImportedBinding fills the six SET
 * parameters, and the WHERE key is the same entity's uuid, so the row is matched by the uuid the
 * entity already carries and that uuid is written back unchanged.
 */
package dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvarel.vpn.service.data.Imported;
import com.pelvarel.vpn.service.data.ImportedDao_Impl;

/**
 * Room's deletion-or-update adapter of the imported table; ImportedDao_Impl.update writes through
 * it, so its statement is the update by uuid.
 */
public final class ImportedUpdateAdapter extends EntityDeletionOrUpdateAdapter<Imported> {
    private final ImportedDao_Impl dao;

    public ImportedUpdateAdapter(ImportedDao_Impl dao, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao;
    }

    @Override
    protected String createQuery() {
        return "UPDATE OR ABORT `imported` SET `uuid` = ?,`name` = ?,`type` = ?,`source` = ?,`interval` = ?,`createdAt` = ? WHERE `uuid` = ?";
    }

    @Override
    protected void bind(SupportSQLiteStatement stmt, Imported imported) {
        ImportedBinding.bind(dao, stmt, imported);
        // Without this bind the WHERE placeholder stays unbound, which SQLite reads as NULL, and
        // no row matches.
        stmt.bindString(7, dao.__converters.fromUUID(imported.getUuid()));
    }
}
