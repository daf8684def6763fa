/*
 * Wraps the UMP consent SDK for native code. requestConsent starts an asynchronous consent info
 * update whose success or failure reaches native as onGoogleConsentLoaded. It also reports
 * onGoogleConsentCanRequestAds at once when consent is already usable. tryShowConsentPopup and
 * showModifyConsentPopup post form display to the UI thread, and their results come back as
 * onGoogleConsentShown. The debug setters only take effect when called before requestConsent,
 * because requestConsent discards the debug builder.
 */
package com.ixvotix.plugins.googleconsent;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class AndroidGoogleConsentManager {
    private static final String TAG = "GoogleConsent";

    private final ConsentRequestParameters.Builder requestParamsBuilder;
    /**
     * Not final because requestConsent sets it to null. Null marks that debug settings can no
     * longer change.
     */
    private ConsentDebugSettings.Builder debugSettingsBuilder;

    private final ConsentInformation consentInformation;

    public AndroidGoogleConsentManager() {
        requestParamsBuilder = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false);
        debugSettingsBuilder = new ConsentDebugSettings.Builder(AppContextHolder.getInstance().getActivity());

        consentInformation = UserMessagingPlatform.getConsentInformation(AppContextHolder.getInstance().getActivity());
    }

    private void onConsentInfoLoaded() {
        // data was loaded
        onGoogleConsentLoaded(false);
    }

    /**
     * Mirrors onConsentInfoLoaded. Native gets didFailToLoad true here and false there, so exactly
     * one of the two runs per request.
     */
    private void onConsentInfoError(FormError formError) {
        ZLog.error(TAG, String.format("Error [%s]: %s", formError.getErrorCode(), formError.getMessage()));
        onGoogleConsentLoaded(true);
    }

    // -- Methods for popup data flow control
    private void onPrivacyFormResult(FormError error) {
        if (error != null) {
            ZLog.error(TAG, String.format("Error [%s]: %s", error.getErrorCode(), error.getMessage()));
        }
        // didFailToShow is true only when the form returned an error. A null error is a normal
        // dismissal.
        onGoogleConsentShown(error != null);
    }

    private void showPrivacyOptionsForm() {
        UserMessagingPlatform.showPrivacyOptionsForm(AppContextHolder.getInstance().getActivity(), this::onPrivacyFormResult);
    }

    private void onConsentFormResult(FormError error) {
        if (error != null) {
            ZLog.error(TAG, String.format("Error [%s]: %s", error.getErrorCode(), error.getMessage()));
        }

        ZLog.debug(TAG, "canRequestAds: " + consentInformation.canRequestAds());

        // This order is fixed: native learns the form closed before it is told it may request ads.
        // The second call happens only when consent now allows ads, with or without an error.
        onGoogleConsentShown(error != null);
        if (consentInformation.canRequestAds()) {
            onGoogleConsentCanRequestAds();
        }
    }

    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(AppContextHolder.getInstance().getActivity(), this::onConsentFormResult);
    }

    // -- Exposed methods
    public void debugResetConsent() {
        consentInformation.reset();
    }

    public void debugSetGeography(boolean isEEA) {
        // Once requestConsent has run, debug settings are locked, so the call only logs an error.
        if (debugSettingsBuilder == null) {
            ZLog.error(TAG, "Call this function before 'ApplicationDidFinishLaunching' event.");
            return;
        }
        debugSettingsBuilder.setDebugGeography(isEEA ? ConsentDebugSettings.DEBUG_GEOGRAPHY_EEA : ConsentDebugSettings.DEBUG_GEOGRAPHY_NOT_EEA);
        requestParamsBuilder.setConsentDebugSettings(debugSettingsBuilder.build());
    }

    public void debugSetTestDeviceIds(String[] deviceIds) {
        if (debugSettingsBuilder == null) {
            ZLog.error(TAG, "Call this function before 'ApplicationDidFinishLaunching' event.");
            return;
        }

        // The debug builder accumulates IDs and keeps any geography set earlier. The rebuilt
        // settings therefore replace the request's previous debug settings with the full combined
        // set. A null array throws here.
        for (String id : deviceIds) {
            debugSettingsBuilder.addTestDeviceHashedId(id);
        }
        requestParamsBuilder.setConsentDebugSettings(debugSettingsBuilder.build());
    }

    public void requestConsent() {
        // The update is asynchronous. Its result arrives later through onConsentInfoLoaded or
        // onConsentInfoError.
        consentInformation.requestConsentInfoUpdate(
                AppContextHolder.getInstance().getActivity(),
                requestParamsBuilder.build(),
                this::onConsentInfoLoaded,
                this::onConsentInfoError);

        debugSettingsBuilder = null; // no need in debug settings after first request

        // This reads the current state right after the update starts, so it can reflect a previous
        // session. Native may therefore receive onGoogleConsentCanRequestAds here and again after
        // a consent form result.
        if (consentInformation.canRequestAds()) {
            // consent already obtained or not required
            onGoogleConsentCanRequestAds();
        }
    }

    public boolean shouldShowModifyConsentButton() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showModifyConsentPopup() {
        // Forms are shown on the activity, so display is posted to the UI thread. The result
        // callback then reaches native from there.
        AppContextHolder.getInstance().get(ThreadManager.class).runOnUIThread(this::showPrivacyOptionsForm);
    }

    public void tryShowConsentPopup() {
        AppContextHolder.getInstance().get(ThreadManager.class).runOnUIThread(this::loadConsentForm);
    }

    // native methods
    private native void onGoogleConsentLoaded(boolean didFailToLoad);
    private native void onGoogleConsentShown(boolean didFailToShow);
    private native void onGoogleConsentCanRequestAds();
}
