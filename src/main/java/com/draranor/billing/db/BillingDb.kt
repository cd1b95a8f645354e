/*
 * Lazily builds one shared Room database, billing.db, whose tables are dropped and recreated when
 * no migration covers a schema change.
 */
package com.draranor.billing.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.BillingDao

abstract class BillingDb : RoomDatabase() {
    abstract fun getBillingDao(): BillingDao?

    companion object Companion {
        // Volatile lets the unlocked first read see an instance published by another thread.
        @Volatile
        private var INSTANCE: BillingDb? = null

        fun getDatabase(context: Context): BillingDb {
            val instance = INSTANCE
            if (instance != null) {
                return instance
            }
            // Rechecking under the lock keeps two threads that both read null from building two
            // databases.
            synchronized(this) {
                INSTANCE?.let { return it }
                INSTANCE = Room.databaseBuilder(
                    context.getApplicationContext(),
                    BillingDb::class.java, "billing.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                return INSTANCE!!
            }
        }
    }
}
