/*
 * Writes a fixed SDK name and version into a new JSONObject on every toJson call.
 */
package io.privonor.core.net

import org.json.JSONObject

/**
 * Serializable representation of privonor SDK metadata.
 */
internal class SdkInfo : JsonSerializable {

    override fun toJson(): JSONObject {
        return JSONObject()
            .put("name", "privonor.java.android")
            .put("version", "1.0.0")
    }
}
