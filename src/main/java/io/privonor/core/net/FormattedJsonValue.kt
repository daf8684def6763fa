/*
 * Wraps an already formatted string as JSON; for example, "1.5k" becomes {"formatted":"1.5k"}.
 */
package io.privonor.core.net

import org.json.JSONObject

internal class FormattedJsonValue(private val formattedValue: String) : JsonSerializable {
    override fun toJson(): JSONObject {
        return JSONObject().put(
            "formatted",
            formattedValue
        )
    }
}
