/*
 * Groups four optional event settings, any of which may be null; as a data class it compares and
 * copies by these values.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCPAConfig
import io.privonor.sdk.custom.PlaytimeInAppPurchaseRewardConfig
import io.privonor.sdk.internal.TimedRewardMultiplierConfig

internal data class EventConfigs(
    val timedRewardMultiplierConfig: TimedRewardMultiplierConfig?,
    val inAppPurchaseRewardConfig: PlaytimeInAppPurchaseRewardConfig?,
    val secondsToNextLevel: Int?,
    val cpaConfig: PlaytimeCPAConfig?,
)
