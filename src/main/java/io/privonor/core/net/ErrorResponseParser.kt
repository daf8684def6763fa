/*
 * Pulls the error message out of an error response body by cutting control bytes from both ends
 * and parsing the text from the first '{' to the last '}' as JSON.
 */
package io.privonor.core.net

import org.json.JSONObject

internal object ErrorResponseParser {
    fun parseError(data: ByteArray): ErrorResponse {
        // Trim control characters (unsigned byte value <= 31) from start and end
        var start = 0
        var end = data.size

        // trim start
        while (start < end && data[start].toInt() and 0xFF <= 0x1F) start++

        // trim end
        while (end > start && data[end - 1].toInt() and 0xFF <= 0x1F) end--

        val raw = String(data.copyOfRange(start, end), Charsets.UTF_8)

        // Example: a newline, then x {"error":"bad"} gives {"error":"bad"} and the message bad,
        // and a body without the error key gives Unknown error.
        val jsonStart = raw.indexOf('{')
        require(jsonStart != -1) { "No JSON object found" }

        val jsonEnd = raw.lastIndexOf('}')
        // A '}' that appears only before the first '{' fails here too, and both require calls
        // throw IllegalArgumentException.
        require(jsonEnd != -1 && jsonEnd >= jsonStart) { "Malformed JSON payload" }

        val jsonStr = raw.substring(jsonStart, jsonEnd + 1)
        val json = JSONObject(jsonStr)

        return ErrorResponse(
            json.optString("error", "Unknown error")
        )
    }
}
