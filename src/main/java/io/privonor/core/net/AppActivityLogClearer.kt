/*
 * Empties the AppActivityLog table inside one write transaction and logs how many rows were
 * removed.
 */
package io.privonor.core.net

class AppActivityLogClearer(private val database: DatabaseHolder) : () -> Unit {
    
    override fun invoke() {
        val wdb = database.helper.value.writableDatabase
        wdb.beginTransaction()
        // A null where clause deletes every row, and delete returns the number removed, which
        // feeds the logged count.
        val count = wdb.delete(
            "AppActivityLog",
            null,
            null
        )
        LoggerHolder.logger.value.trace("Deleted records from app activity log")
            .withTag(DatabaseHolder.tag)
            .withData("count", count)
            .withData("table", "AppActivityLog")
            .log()
        // Marking success before endTransaction makes the delete commit; ending without it would
        // roll the delete back.
        wdb.setTransactionSuccessful()
        wdb.endTransaction()
    }
}
