/*
 * Room insertion adapter for the imported table. Room compiles createQuery's statement and calls
 * bind for each entity, and bind hands all six columns to ImportedBinding so they line up with the
 * six placeholders. Under OR ABORT a constraint conflict fails the statement and throws. The
 * transaction in ImportedWriteCallable is then never marked successful, so it rolls back.
 */
package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvarel.vpn.service.data.Imported;
import com.pelvarel.vpn.service.data.ImportedDao_Impl;

/** Inserts an imported profile; a second insert of the same uuid aborts. */
public final class ImportedInsertionAdapter extends EntityInsertionAdapter<Imported> {
    private final ImportedDao_Impl dao;

    public ImportedInsertionAdapter(ImportedDao_Impl dao, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao;
    }

    @Override
    protected String createQuery() {
        return "INSERT OR ABORT INTO `imported` (`uuid`,`name`,`type`,`source`,`interval`,`createdAt`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    protected void bind(SupportSQLiteStatement stmt, Imported imported) {
        ImportedBinding.bind(dao, stmt, imported);
    }
}
