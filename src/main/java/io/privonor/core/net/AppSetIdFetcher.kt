/*
 * Asks Google Play services for the app set ID and stores the ID and its scope in the
 * initializer's shared preferences. invoke only starts the request. The values are written later,
 * and only through the success listener that calls onAppSetIdInfo.
 */
package io.privonor.core.net

import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnSuccessListener
import io.privonor.sdk.internal.CampaignStorage

public class AppSetIdFetcher(private val owner: SdkInitializer) : FunctionHolder.NoArgAction {

    override fun invoke() {
        requestAppSetId()
    }

    fun requestAppSetId() {
        CampaignStorage.fetchAppSetId(
            owner.context,
            OnSuccessListener { appSetIdInfo ->
                onAppSetIdInfo(
                    owner,
                    appSetIdInfo
                )
            }
        )
    }

    companion object {
        public fun onAppSetIdInfo(owner: SdkInitializer, appSetIdInfo: AppSetIdInfo) {
            owner.sharedPref.put("PRIVONOR_APP_SET_IO", appSetIdInfo.id)
            val scope: String =
                if (appSetIdInfo.scope == AppSetIdInfo.SCOPE_APP) "app" else "developer"
            owner.sharedPref.put("PRIVONOR_APP_SET_SCOPE", scope)
        }
    }
}
