/*
 * Deletes the package's RewardLevel rows above the given level: with level 3, rows at 4 and higher
 * go, while 1 to 3 stay.
 */
package io.privonor.core.net

internal class RewardLevelDeleter(
    private val database: DatabaseHolder,
    private val level: Int,
    private val packageName: String
) : FunctionHolder.NoArgAction {
    override fun invoke() {

        val whereClause = "package_name = ? AND level > " + level

        (database.databaseHelper.value as DatabaseHelper).writableDatabase.delete(
            "RewardLevel",
            whereClause,
            arrayOf(packageName)
        )
    }
}
