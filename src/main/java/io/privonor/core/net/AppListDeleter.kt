/*
 * Deletes the AppList rows whose package_name is in the given set.
 */
package io.privonor.core.net

internal class AppListDeleter(
    private val database: DatabaseHolder,
    private val packageNames: Set<String>
) : FunctionHolder.NoArgAction {
    override fun invoke() {
        // Each name goes through DefaultStringMapper into the IN list, and the raw names are bound
        // as arguments, so the list needs one placeholder per name.
        val whereClause = "package_name IN (" + packageNames.joinToString(",", transform = DefaultStringMapper.instance) + ")"
        (database.databaseHelper.value as DatabaseHelper).writableDatabase.delete(
            "AppList",
            whereClause,
            packageNames.toTypedArray()
        )
    }
}
