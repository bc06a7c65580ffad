/*
 * Room insertion adapter for the selections table. Each entity binds its profile uuid through the
 * DAO's converter, then the group name, then the selected entry, matching the three placeholders
 * in order. Under OR REPLACE a conflicting row is deleted before the insert, so a uniqueness clash
 * never throws.
 */
package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvarel.vpn.service.data.Selection;
import com.pelvarel.vpn.service.data.SelectionDao_Impl;

/** Writes a group's selection; a newer selection of the same group replaces the older. */
public final class SelectionInsertionAdapter extends EntityInsertionAdapter<Selection> {
    private final SelectionDao_Impl dao;

    public SelectionInsertionAdapter(SelectionDao_Impl dao, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao;
    }

    @Override
    protected String createQuery() {
        return "INSERT OR REPLACE INTO `selections` (`uuid`,`proxy`,`selected`) VALUES (?,?,?)";
    }

    @Override
    protected void bind(SupportSQLiteStatement stmt, Selection selection) {
        stmt.bindString(1, dao.__converters.fromUUID(selection.getUuid()));
        stmt.bindString(2, selection.getProxy());
        stmt.bindString(3, selection.getSelected());
    }
}
