/*
 * Collects string key-value pairs for log entries, and each add returns the instance so calls can
 * be chained. The copy constructor duplicates another instance's map. The map constructor adds
 * each entry through addField, so empty keys are dropped.
 */
package io.privonor.core.net

internal class LoggerFields() {
    val fields: HashMap<String?, String?> = hashMapOf()

    /**
     * Stores [value] as a string under [key]; empty keys are ignored.
     */
    fun addField(key: String, value: Any?): LoggerFields {
        if (key.isNotEmpty()) {
            // A null value is stored as the string "null".
            fields[key] = value.toString()
        }
        return this
    }

    constructor(loggerFields: LoggerFields) : this() {
        this.fields.putAll(loggerFields.fields)
    }

    constructor(newFields: HashMap<*, *>) : this() {
        newFields.forEach {
            // A key that is not a String makes the cast throw, and the instance is never built.
            val key = it.key as String
            addField(key, it.value)
        }
    }
}
