/*
 * Captures a one-time snapshot of the device when constructed. It reads hardware identifiers from
 * Build, screen, battery and CPU data from a DeviceSnapshot, heap figures from Runtime, storage
 * sizes from DeviceInfoCollector, and boot time, time zone, locale and processor count. All
 * reading happens in the constructor and the results go into immutable fields. toJson only copies
 * those fields into a JSONObject, so repeated calls give the same data, and nullable fields are
 * left out when null.
 */
package io.privonor.core.net

import android.os.Build
import android.os.SystemClock
import io.privonor.sdk.internal.CampaignStorage
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

class DeviceInfo(dataProvider: DataProvider) :
    JsonSerializable {
    private val model: String
    private val brand: String?
    private val modelAlias: String?
    private val buildId: String?
    private val arch: String?
    private val batteryLevel: Double?
    private val manufacturer: String?
    private val screenResolution: String
    private val screenHeightPixels: Int
    private val screenWidthPixels: Int
    private val online: Boolean?
    private val charging: Boolean?
    private val simulator: Boolean
    private val memorySize: Long?
    private val freeMemory: Long?
    private val usableMemory: Long?
    private val storageSize: Long?
    private val freeStorage: Long?
    private val externalStorageSize: Long?
    private val externalFreeStorage: Long?
    private val bootTime: String?
    private val timezone: String?
    private val language: String?
    private val processorCount: Int?
    private val deviceType: String?

    init {
        // The provider must actually be a DeviceSnapshot; any other DataProvider makes this cast
        // throw ClassCastException and construction fails.
        val deviceSnapshot = dataProvider as DeviceSnapshot

        this.model = Build.MODEL
        this.brand = Build.BRAND
        // Copies model, so the JSON carries the same string under both "name" and "model".
        this.modelAlias = model
        this.buildId = Build.ID
        this.arch = deviceSnapshot.cpuArchitecture()
        this.batteryLevel = deviceSnapshot.batteryLevel
        this.manufacturer = CampaignStorage.deviceManufacturer()
        // Width comes from x and height from y, so a screenSize of (1080, 2400) gives "1080x2400".
        this.screenResolution =
            "${deviceSnapshot.screenSize.x}x${deviceSnapshot.screenSize.y}"
        this.screenHeightPixels = deviceSnapshot.screenSize.y
        this.screenWidthPixels = deviceSnapshot.screenSize.x
        // Hardcoded to true; connectivity is not checked.
        this.online = true
        this.charging = deviceSnapshot.charging
        // Treated as an emulator whenever the build fingerprint contains the substring "generic".
        this.simulator = Build.FINGERPRINT.contains("generic")
        // These three figures describe this process's Java heap, not device RAM: totalMemory is
        // the heap currently reserved, freeMemory is the unused part of it, and maxMemory is the
        // most the heap may grow to.
        this.memorySize = Runtime.getRuntime().totalMemory()
        this.freeMemory = Runtime.getRuntime().freeMemory()
        this.usableMemory = Runtime.getRuntime().maxMemory()
        this.storageSize = DeviceInfoCollector.internalStorageTotalBytes
        this.freeStorage = DeviceInfoCollector.internalStorageFreeBytes
        this.externalStorageSize = DeviceInfoCollector.externalStorageTotalBytes
        this.externalFreeStorage = DeviceInfoCollector.freeExternalStorageBytes
        // Boot time is the current wall-clock time minus the time since boot. For example,
        // 1,000,000 ms now minus 400,000 ms elapsed gives 600,000 ms, which is then formatted to a
        // string.
        this.bootTime = CampaignStorage.formatTimestamp(System.currentTimeMillis() - SystemClock.elapsedRealtime())

        this.timezone = TimeZone.getDefault().id
        // Locale.toString joins language and country with an underscore, such as "en_US".
        this.language = Locale.getDefault().toString()
        this.processorCount = Runtime.getRuntime().availableProcessors()

        this.deviceType = deviceSnapshot.deviceType
    }

    /**
     * name and both pixel dimensions are written unconditionally; every other key appears only
     * when its field is non-null.
     */
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("name", model)
        if (brand != null) {
            json.put("family", brand)
        }
        if (modelAlias != null) {
            json.put("model", modelAlias)
        }
        if (buildId != null) {
            json.put("model_id", buildId)
        }

        if (arch != null) {
            json.put("arch", arch)
        }

        if (batteryLevel != null) {
            json.put("battery_level", batteryLevel.toDouble())
        }

        if (manufacturer != null) {
            json.put("manufacturer", manufacturer)
        }
        if (screenResolution != null) {
            json.put("screen_resolution", screenResolution)
        }
        json.put("screen_height_pixels", screenHeightPixels)
        json.put("screen_width_pixels", screenWidthPixels)
        if (online != null) {
            json.put("online", online)
        }

        if (charging != null) {
            json.put("charging", charging)
        }

        if (simulator != null) {
            json.put("simulator", simulator)
        }

        if (memorySize != null) {
            json.put("memory_size", memorySize)
        }

        if (freeMemory != null) {
            json.put("free_memory", freeMemory)
        }

        if (usableMemory != null) {
            json.put("usable_memory", usableMemory)
        }

        if (storageSize != null) {
            json.put("storage_size", storageSize)
        }

        if (freeStorage != null) {
            json.put("free_storage", freeStorage)
        }

        if (externalStorageSize != null) {
            json.put("external_storage_size", externalStorageSize)
        }

        if (externalFreeStorage != null) {
            json.put("external_free_storage", externalFreeStorage)
        }

        if (bootTime != null) {
            json.put("boot_time", bootTime)
        }

        if (timezone != null) {
            json.put("timezone", timezone)
        }

        if (language != null) {
            json.put("language", language)
        }

        if (processorCount != null) {
            json.put("processor_count", processorCount)
        }

        if (deviceType != null) {
            json.put("device_type", deviceType)
        }

        return json
    }
}
