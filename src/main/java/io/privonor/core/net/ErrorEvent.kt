/*
 * Builds one error report. Construction records a random id, a timestamp in seconds,
 * device-derived user and context data, optional exception details and platform tags. toJson then
 * combines these with SDK and debug metadata into one JSONObject. Release, server name and
 * environment are fixed constants, and optional parts are omitted when null or empty.
 */
package io.privonor.core.net

import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

/**
 * An event describing a single error or message.
 *
 *
 * This contains all of the data to report a single error or message.
 */
class ErrorEvent(
    provider: DeviceSnapshot,
    val level: EventLevel?,
    message: FormattedJsonValue?,
    throwable: Throwable?,
    platform: String
) : JsonSerializable {

    val eventId: UUID = UUID.randomUUID()

    /**
     * Milliseconds are divided down to whole seconds, so 12,345 ms becomes 12.
     */
    val timestamp: Long = System.currentTimeMillis() / 1000L

    private val sdk: SdkInfo = SdkInfo()

    /**
     * canonicalName is null for classes without a canonical name, such as anonymous ones; toJson
     * then leaves the logger key out.
     */
    val logger: String? = LoggerHolder.logger.value.javaClass.canonicalName
    val release: String = "4.5.2"
    private val message: FormattedJsonValue?
    val platform: String
    private val tags: HashMap<String, String> = HashMap()
    val serverName: String = "https://prod.service.example/"
    val environment: String = "production"
    private val user: UserInfo
    private val contexts: ContextsProvider
    private var exception: ExceptionInfo? = null

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        // Removing the four dashes turns the 36-character UUID string into 32 hex digits.
        // debug_meta is rebuilt on every call.
        jsonObject.put("event_id", eventId.toString().replace("-", ""))
            .put("timestamp", timestamp)
            .put("debug_meta", DebugMeta().toJson())
        jsonObject.put("platform", platform)
        if (level != null) {
            jsonObject.put("level", level.toString())
        }
        if (!logger.isNullOrEmpty()) {
            jsonObject.put("logger", logger)
        }
        if (serverName.isNotEmpty()) {
            jsonObject.put("server_name", serverName)
        }
        if (release.isNotEmpty()) {
            jsonObject.put("release", release)
        }
        if (tags.isNotEmpty()) {
            jsonObject.put("tags", InAppChecker.mapToJson(tags))
        }
        if (environment.isNotEmpty()) {
            jsonObject.put("environment", environment)
        }
        jsonObject.put("sdk", sdk.toJson())
        if (exception != null) {
            jsonObject.put("exception", exception!!.toJson())
        }
        if (message != null) {
            jsonObject.put("message", message.toJson())
        }
        jsonObject.put("user", user.toJson())
        jsonObject.put("contexts", contexts.toJson())
        return jsonObject
    }

    /**
     * @param provider       DeviceSnapshot
     * @param message   message describing the cause and nature of the error.
     * @param throwable the error throwable.
     */
    init {
        this.message = message
        this.user = UserInfo(provider)
        this.contexts = ContextsProvider(provider)

        // exception stays null without a throwable, which keeps the exception key out of the JSON.
        throwable?.let { this.exception = ExceptionInfo(it) }
        this.platform = platform

        // Both tags are always set here, so the tags object is always written.
        tags["platform"] = platform
        tags["app.build_id"] = provider.appBuildId
    }
}
