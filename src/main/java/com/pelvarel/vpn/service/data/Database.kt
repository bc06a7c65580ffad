package com.pelvarel.vpn.service.data

import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelvarel.vpn.service.ServiceContext

/** The profiles' database; Database_Impl is its hand-written implementation. */
abstract class Database : RoomDatabase() {
    abstract fun openImportedDao(): ImportedDao
    abstract fun openPendingDao(): PendingDao
    abstract fun openSelectionDao(): SelectionDao

    companion object {
        const val NAME = "profiles"

        val database: Database by lazy {
            Room.databaseBuilder(ServiceContext.application, Database::class.java, NAME)
                .build()
        }
    }
}

fun ImportedDao(): ImportedDao = Database.database.openImportedDao()

fun PendingDao(): PendingDao = Database.database.openPendingDao()

fun SelectionDao(): SelectionDao = Database.database.openSelectionDao()
