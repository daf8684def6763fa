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
JNIEXPORT void JNICALL Java_##PKG##_##CLS##_notifyInterstitialWasClosed(JNIEnv *env, jobject o, jboolean b) { \
    stub_record(#CLS ".notifyInterstitialWasClosed", "%s", B(b)); \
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
