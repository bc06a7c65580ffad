/*
 * A Room shared statement whose SQL is chosen by kind when Room first compiles it. Kinds 0 and 1
 * take the uuid at parameter 1; kind 2 takes the uuid, then the proxy. An unknown kind surfaces as
 * IllegalArgumentException when the statement is first acquired, not at construction.
 */
package dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** The DAOs' delete statements: 0 an imported profile, 1 a pending one, 2 one group's selection. */
public final class SharedDeleteStatement extends SharedSQLiteStatement {
    private final int kind;

    public SharedDeleteStatement(RoomDatabase roomDatabase, int kind) {
        super(roomDatabase);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM imported WHERE uuid = ?";
            case 1:
                return "DELETE FROM pending WHERE uuid = ?";
            case 2:
                return "DELETE FROM selections WHERE uuid = ? AND proxy = ?";
            default:
                throw new IllegalArgumentException("unknown delete statement " + kind);
        }
    }
}
