/*
 * Captures the OS release, build ID, kernel version and root flag once, at construction, and
 * writes them as JSON named Android, leaving out empty or null values.
 */
package io.privonor.core.net

import android.os.Build
import org.json.JSONObject

/**
 * Serializable representation of Android OS metadata.
 */
internal class AndroidDeviceInfo(provider: DataProvider) :
    JsonSerializable {

    private val release: String = Build.VERSION.RELEASE
    private val buildId: String = Build.ID
    /**
     * A failing property lookup gives null, so kernel_version is then omitted.
     */
    private val kernelVersion: String? = try {
        System.getProperty("os.version")
    } catch (e: Exception) {
        null
    }
    /**
     * The provider must be a DataProviderImpl, or construction throws ClassCastException.
     */
    private val rooted: Boolean? = (provider as DataProviderImpl).rooted

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", "Android")

        if (release.isNotEmpty()) json.put("version", release)
        if (buildId.isNotEmpty()) json.put("build", buildId)
        if (!kernelVersion.isNullOrEmpty()) json.put("kernel_version", kernelVersion)
        if (rooted != null) json.put("rooted", rooted)

        return json
    }
}
