/*
 * Writes a batch of reward level snapshots inside one database transaction. Each snapshot becomes
 * one row built from its five fields.
 */
package io.privonor.core.net

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * Persists a batch of reward level entries to the local SQLite database.
 *
 * Each entry in [levels] is written to the `RewardLevel` table.
 * If an entry with the same `package_name` and `level` already exists,
 * the entry is updated instead of inserted (upsert behavior).
 *
 * @param databaseHolder Provides access to the writable database.
 * @param levels The reward level entries to persist.
 */
internal class RewardLevelSaver(
    private val databaseHolder: DatabaseHolder,
    private val levels: ArrayList<UsageSnapshot>,
) : () -> Unit {
    override fun invoke() {
        val db = databaseHolder.helper.writableDatabase
        db.beginTransaction()
        for (level in levels) {
            val cv = ContentValues()
            cv.put("level", level.level)
            cv.put("package_name", level.packageName)
            cv.put("seconds", level.seconds)
            cv.put("value", level.value)
            cv.put("currency", level.currency)
            // With CONFLICT_IGNORE, a conflicting row makes insertWithOnConflict return -1 instead
            // of throwing. That result sends the values to the update below, which matches
            // package_name and the level converted to a string.
            val returnValue = db.insertWithOnConflict(
                "RewardLevel",
                null,
                cv,
                SQLiteDatabase.CONFLICT_IGNORE,
            )
            if (returnValue == -1L) {
                db.update(
                    "RewardLevel",
                    cv,
                    "package_name = ? AND level = ?",
                    arrayOf<String>(level.packageName, level.level.toString()),
                )
            }
        }
        // Because success is marked before endTransaction, the rows of the batch are committed
        // together rather than one by one.
        db.setTransactionSuccessful()
        db.endTransaction()
    }
}
