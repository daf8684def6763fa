/*
 * Writes a batch of app activity entries into AppActivityLog within one transaction. Each entry is
 * inserted, or, when the insert is ignored, used to update the row with the same package name and
 * start time.
 */
package io.privonor.core.net

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

class ActivityLogWriter(
    private val database: DatabaseHolder,
    private val logs: List<AppActivityEntry>
) : () -> Unit {
    override fun invoke() {
        val db = database.openHelper.value.getWritableDatabase()
        db.beginTransaction()
        for (log in logs) {
            val values = ContentValues()
            values.put("package_name", log.packageName)
            values.put("start", log.start)
            values.put("stop", log.stop)
            values.put("is_partner_app", log.isPartnerApp)
            values.put("is_sending", log.isSending)
            values.put("transaction_id", log.transactionId)
            values.put("updated_at", log.updatedAt)
            // With CONFLICT_IGNORE a clashing row makes this return -1 instead of throwing. For
            // example, a second entry for package p with start 1000 then overwrites the existing
            // p/1000 row.
            val id = db.insertWithOnConflict(
                "AppActivityLog",
                null,
                values,
                SQLiteDatabase.CONFLICT_IGNORE
            )
            // The row already exists, so update it instead
            if (id == -1L) {
                db.update(
                    "AppActivityLog",
                    values,
                    "package_name = ? AND start = ?",
                    arrayOf(log.packageName, log.start.toString())
                )
            }
        }
        // Marking success before endTransaction commits all rows together; without this call the
        // batch is rolled back.
        db.setTransactionSuccessful()
        db.endTransaction()
    }
}
