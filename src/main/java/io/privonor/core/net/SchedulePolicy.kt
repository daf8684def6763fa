/*
 * Mutable holder whose type is fixed at construction. value starts as an empty string and every
 * other property as null.
 */
package io.privonor.core.net

class SchedulePolicy(
    val type: RewardType
) {
    var value: String? = ""
    var label: String? = null
    var origin: String? = null

    var tagPrefix: String? = null
    var tagSuffix: String? = null
}
