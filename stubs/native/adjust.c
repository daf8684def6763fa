/* Stand-in for the game's native library: com.zf3.analytics.AdjustAnalyticsConsumer's callbacks. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zf3_analytics_AdjustAnalyticsConsumer_attribution(JNIEnv *env, jobject o, jobject attr) {
    stub_record("AdjustAnalyticsConsumer.attribution", "%s", O(env, attr));
}

JNIEXPORT void JNICALL Java_com_zf3_analytics_AdjustAnalyticsConsumer_attributionChanged(JNIEnv *env, jobject o, jobject attr) {
    stub_record("AdjustAnalyticsConsumer.attributionChanged", "%s", O(env, attr));
}

JNIEXPORT void JNICALL Java_com_zf3_analytics_AdjustAnalyticsConsumer_deeplinkResponse(JNIEnv *env, jobject o, jstring deeplink) {
    stub_record("AdjustAnalyticsConsumer.deeplinkResponse", "%s", S(env, deeplink));
}

JNIEXPORT void JNICALL Java_com_zf3_analytics_AdjustAnalyticsConsumer_eventTrackingFailed(JNIEnv *env, jobject o, jstring token) {
    stub_record("AdjustAnalyticsConsumer.eventTrackingFailed", "%s", S(env, token));
}

JNIEXPORT void JNICALL Java_com_zf3_analytics_AdjustAnalyticsConsumer_eventTrackingSucceeded(JNIEnv *env, jobject o, jstring token) {
    stub_record("AdjustAnalyticsConsumer.eventTrackingSucceeded", "%s", S(env, token));
}

JNIEXPORT void JNICALL Java_com_zf3_analytics_AdjustAnalyticsConsumer_sessionTrackingFailed(JNIEnv *env, jobject o, jstring message) {
    stub_record("AdjustAnalyticsConsumer.sessionTrackingFailed", "%s", S(env, message));
}

JNIEXPORT void JNICALL Java_com_zf3_analytics_AdjustAnalyticsConsumer_sessionTrackingSucceeded(JNIEnv *env, jobject o, jstring message) {
    stub_record("AdjustAnalyticsConsumer.sessionTrackingSucceeded", "%s", S(env, message));
}
