/* Stand-in for the game's native library: the ad bridges' native callbacks. */
#include "stub.h"

#define B(b) ((b) ? "true" : "false")

/* The four show callbacks of an AndroidInterstitial subclass (PKG, CLS: the mangled JNI parts). */
#define INTERSTITIAL_NATIVES(PKG, CLS) \
JNIEXPORT void JNICALL Java_##PKG##_##CLS##_notifyInterstitialWillBeShown(JNIEnv *env, jobject o) { \
    stub_record(#CLS ".notifyInterstitialWillBeShown", ""); \
} \
JNIEXPORT void JNICALL Java_##PKG##_##CLS##_notifyInterstitialWasPressed(JNIEnv *env, jobject o) { \
    stub_record(#CLS ".notifyInterstitialWasPressed", ""); \
} \
JNIEXPORT void JNICALL Java_##PKG##_##CLS##_notifyInterstitialError(JNIEnv *env, jobject o) { \
    stub_record(#CLS ".notifyInterstitialError", ""); \
} \
JNIEXPORT void JNICALL Java_##PKG##_##CLS##_notifyInterstitialWasClosed(JNIEnv *env, jobject o, jboolean completed) { \
    stub_record(#CLS ".notifyInterstitialWasClosed", "%s", B(completed)); \
}

/* The two request callbacks of a provider. */
#define PROVIDER_NATIVES(PKG, CLS) \
JNIEXPORT void JNICALL Java_##PKG##_##CLS##_notifyInterstitialRequestSucceeded(JNIEnv *env, jobject o, jobject ad) { \
    stub_record(#CLS ".notifyInterstitialRequestSucceeded", "%s", O(env, ad)); \
} \
JNIEXPORT void JNICALL Java_##PKG##_##CLS##_notifyInterstitialRequestFailed(JNIEnv *env, jobject o) { \
    stub_record(#CLS ".notifyInterstitialRequestFailed", ""); \
}

/* com.ixvotix.core */
JNIEXPORT jboolean JNICALL Java_com_ixvotix_core_AndroidAdSettings_nativeIsConsentGiven(JNIEnv *env, jobject o) {
    stub_record("AndroidAdSettings.nativeIsConsentGiven", "");
    return JNI_FALSE;
}

/* com.ixvotix.applovinmax */
JNIEXPORT void JNICALL Java_com_ixvotix_applovinmax_ApplovinMaxImpressionDataListener_onImpressionDataNative(JNIEnv *env, jobject o, jobject ad) {
    stub_record("ApplovinMaxImpressionDataListener.onImpressionDataNative", "%s", O(env, ad));
}

PROVIDER_NATIVES(com_ixvotix_applovinmax_interstitial, ApplovinMaxInterstitialProvider)
PROVIDER_NATIVES(com_ixvotix_applovinmax_interstitial, ApplovinMaxVideoProvider)
INTERSTITIAL_NATIVES(com_ixvotix_applovinmax_interstitial, ApplovinMaxInterstitial)
INTERSTITIAL_NATIVES(com_ixvotix_applovinmax_interstitial, ApplovinMaxVideo)

/* com.ixvotix.supersonic */
JNIEXPORT jboolean JNICALL Java_com_ixvotix_supersonic_AndroidDelayedInit_nativeCanInit(JNIEnv *env, jobject o) {
    stub_record("AndroidDelayedInit.nativeCanInit", "");
    return JNI_FALSE;
}

PROVIDER_NATIVES(com_ixvotix_supersonic_interstitial, SupersonicInterstitialProvider)
PROVIDER_NATIVES(com_ixvotix_supersonic_interstitial, SupersonicVideoProvider)
INTERSTITIAL_NATIVES(com_ixvotix_supersonic_interstitial, SupersonicInterstitial)
INTERSTITIAL_NATIVES(com_ixvotix_supersonic_interstitial, SupersonicVideo)

/* com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource */
#define AD_SOURCE(name) Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_##name
#define AD_SOURCE_LOG(name) "AndroidAbstractInterstitialAdSource." #name

JNIEXPORT void JNICALL AD_SOURCE(onErrorNative)(JNIEnv *env, jobject o, jstring error, jobject info) {
    stub_record(AD_SOURCE_LOG(onErrorNative), "%s, %s", S(env, error), O(env, info));
}

JNIEXPORT void JNICALL AD_SOURCE(onLoadFailedNative)(JNIEnv *env, jobject o, jstring error) {
    stub_record(AD_SOURCE_LOG(onLoadFailedNative), "%s", S(env, error));
}

JNIEXPORT void JNICALL AD_SOURCE(onLoadedNative)(JNIEnv *env, jobject o, jobject info) {
    stub_record(AD_SOURCE_LOG(onLoadedNative), "%s", O(env, info));
}

JNIEXPORT void JNICALL AD_SOURCE(onRewardedNative)(JNIEnv *env, jobject o, jobject info, jobject reward) {
    stub_record(AD_SOURCE_LOG(onRewardedNative), "%s, %s", O(env, info), O(env, reward));
}

JNIEXPORT void JNICALL AD_SOURCE(onWasClosedNative)(JNIEnv *env, jobject o, jboolean completed, jobject info) {
    stub_record(AD_SOURCE_LOG(onWasClosedNative), "%s, %s", B(completed), O(env, info));
}

JNIEXPORT void JNICALL AD_SOURCE(onWasPressedNative)(JNIEnv *env, jobject o, jobject info) {
    stub_record(AD_SOURCE_LOG(onWasPressedNative), "%s", O(env, info));
}

JNIEXPORT void JNICALL AD_SOURCE(onWillBeShownNative)(JNIEnv *env, jobject o, jobject info) {
    stub_record(AD_SOURCE_LOG(onWillBeShownNative), "%s", O(env, info));
}

/* com.zf.ads.interstitial */
JNIEXPORT void JNICALL Java_com_zf_ads_interstitial_IronSourceInterstitial_nativeVideoShown(JNIEnv *env, jobject o, jboolean completed) {
    stub_record("IronSourceInterstitial.nativeVideoShown", "%s", B(completed));
}

/* com.ixvotix.plugins.googleconsent */
JNIEXPORT void JNICALL Java_com_ixvotix_plugins_googleconsent_AndroidGoogleConsentManager_onGoogleConsentLoaded(JNIEnv *env, jobject o, jboolean failed) {
    stub_record("AndroidGoogleConsentManager.onGoogleConsentLoaded", "%s", B(failed));
}

JNIEXPORT void JNICALL Java_com_ixvotix_plugins_googleconsent_AndroidGoogleConsentManager_onGoogleConsentShown(JNIEnv *env, jobject o, jboolean failed) {
    stub_record("AndroidGoogleConsentManager.onGoogleConsentShown", "%s", B(failed));
}

JNIEXPORT void JNICALL Java_com_ixvotix_plugins_googleconsent_AndroidGoogleConsentManager_onGoogleConsentCanRequestAds(JNIEnv *env, jobject o) {
    stub_record("AndroidGoogleConsentManager.onGoogleConsentCanRequestAds", "");
}

/* com.zf.ads.offerwall */
JNIEXPORT void JNICALL Java_com_zf_ads_offerwall_IronSourceOfferwall_nativeOfferwallShown(JNIEnv *env, jobject o) {
    stub_record("IronSourceOfferwall.nativeOfferwallShown", "");
}
