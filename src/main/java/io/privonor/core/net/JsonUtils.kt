/*
 * Adds a nullable numeric lookup to JSONObject that turns any lookup or conversion failure into
 * null.
 */
package io.privonor.core.net

import org.json.JSONObject

/**
 * Extension function to get a Float value safely from JSONObject
 * If the key doesn't exist or the value is not a valid number, returns null
 */
internal fun JSONObject.optFloat(key: String): Float? {
    return try {
        this.getDouble(key).toFloat()
    } catch (e: Exception) {
        null
    }
}
