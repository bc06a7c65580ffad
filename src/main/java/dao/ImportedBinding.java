/*
 * Fills the six parameters that an imported row's insert and update share, in column order. The
 * uuid and the profile type pass through the DAO's converters as strings, name and source bind as
 * text, and interval and creation time bind as longs.
 */
package dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvarel.vpn.service.data.Imported;
import com.pelvarel.vpn.service.data.ImportedDao_Impl;

/** Binds the six columns of an imported row, in table order, from parameter 1. */
final class ImportedBinding {
    private ImportedBinding() {}

    static void bind(ImportedDao_Impl dao, SupportSQLiteStatement stmt, Imported imported) {
        stmt.bindString(1, dao.__converters.fromUUID(imported.getUuid()));
        stmt.bindString(2, imported.getName());
        stmt.bindString(3, dao.__converters.fromProfileType(imported.getType()));
        stmt.bindString(4, imported.getSource());
        stmt.bindLong(5, imported.getInterval());
        stmt.bindLong(6, imported.getCreatedAt());
    }
}
