/*
 * Starts an automatic SDK initialization from stored values: the user id, an optional gender and
 * birthday, and the wrapper read from the manifest. These go into a new PlaytimeOptions, which is
 * passed to CampaignInitializer with InitType.AUTO. Nothing runs while the initialized flag is
 * set.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeUserProfile
import io.privonor.sdk.internal.CampaignStorage
import io.privonor.sdk.internal.StartupInitializer

/**
 * Initializes the SDK automatically with the stored user id, user profile and wrapper,
 * unless it has already been initialized.
 *
 * @property context Android context used for the initialization.
 */
internal class SdkInitAction(
    private val initializer: StartupInitializer,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        if (!initialized.get()) {
            val log = StartupInitializer.LOG_TAG
            val localOptions = PlaytimeOptions()
            val provider = ServiceLocator.configProvider.value
            // Whatever non-null value is stored under key g is copied into the options, including
            // an empty string.
            val userId = provider.preferences.get(
                "g",
                "",
            )
            userId?.let {
                localOptions.userId = userId
            }
            // Empty or missing entries become null here, so only values that are actually stored
            // get parsed.
            val rawGender = provider.preferences.get(
                "bb",
                "",
            ).takeIf { !it.isNullOrEmpty() }
            val rawBirthday = provider.preferences.get(
                "bc",
                "",
            ).takeIf { !it.isNullOrEmpty() }
            val gender = rawGender?.let {
                PlaytimeUserProfile.getGenderFromBackendResponse(it)
            }
            val birthday = rawBirthday?.let {
                CampaignStorage.parseDate(it)
            }
            // A profile is created when either field is non-null. For example, a stored birthday
            // with no gender gives a profile whose gender is null. When both are null, userProfile
            // is set to null.
            val profile = if (gender != null || birthday != null) {
                PlaytimeUserProfile(gender, birthday)
            } else {
                null
            }
            localOptions.userProfile = profile
            val wrapper = ServiceLocator.manifestInfo.value
                .manifestParser
                .wrapper()
            localOptions.setWrapper(wrapper)
            Logger.debug("Wrapper").withTag(log).withData("wrapper", localOptions.wrapper).log()

            CampaignInitializer.initialize(
                context,
                null,
                localOptions,
                InitType.AUTO,
                CampaignInitListener(),
            )
        }
    }
}
