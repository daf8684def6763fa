/*
 * Stores partner app icons in the PartnerAppIcon table, keyed by package name, writing each map
 * entry as an insert-or-replace. Invoking it gets the writable database from databaseHolder and
 * commits one transaction per entry. An empty map writes nothing.
 */
package io.privonor.core.net

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import java.util.HashMap

internal class PartnerAppIconWriter(
    private val databaseHolder: DatabaseHolder,
    private val iconData: HashMap<String, ByteArray>
) : () -> Unit {
    override fun invoke() {
        val db = databaseHolder.database.value.writableDatabase
        for (entry in iconData.entries) {
            val values = ContentValues(2).apply {
                put("package_name", entry.key)
                put("image_data", entry.value)
            }

            db.beginTransaction()
            val insertResult = db.insertWithOnConflict(
                "PartnerAppIcon",
                null,
                values,
                SQLiteDatabase.CONFLICT_IGNORE
            )

            // With CONFLICT_IGNORE, the insert returns -1 when a conflicting row already exists.
            // The update then overwrites that row's image_data, matched by package_name.
            if (insertResult == -1L) {
                db.update(
                    "PartnerAppIcon",
                    values,
                    "package_name = ?",
                    arrayOf(entry.key)
                )
            }

            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }
}
