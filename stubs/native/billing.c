/*
 * Stand-in for the game's native library: the purchase callbacks of
 * com.zf3.billing.google.GoogleIapManager and nativebridge.billing.BillingCallbacks.
 */
#include "stub.h"

#define IAP(name) JNICALL Java_com_zf3_billing_google_GoogleIapManager_##name
#define CB(name) JNICALL Java_nativebridge_billing_BillingCallbacks_##name

JNIEXPORT void IAP(onSetupFinished)(JNIEnv *env, jobject o, jboolean success) {
    stub_record("GoogleIapManager.onSetupFinished", "%s", success ? "true" : "false");
}

JNIEXPORT void IAP(onSkuDetailsReceived)(JNIEnv *env, jobject o, jobject details) {
    stub_record("GoogleIapManager.onSkuDetailsReceived", "%s", O(env, details));
}

JNIEXPORT void IAP(onRequestProductsFailed)(JNIEnv *env, jobject o, jstring error) {
    stub_record("GoogleIapManager.onRequestProductsFailed", "%s", S(env, error));
}

JNIEXPORT void IAP(onRequestProductsSucceeded)(JNIEnv *env, jobject o) {
    stub_record("GoogleIapManager.onRequestProductsSucceeded", "");
}

JNIEXPORT void IAP(onRestorePurchasesFailed)(JNIEnv *env, jobject o, jstring error) {
    stub_record("GoogleIapManager.onRestorePurchasesFailed", "%s", S(env, error));
}

JNIEXPORT void IAP(onRestorePurchasesSucceeded)(JNIEnv *env, jobject o) {
    stub_record("GoogleIapManager.onRestorePurchasesSucceeded", "");
}

JNIEXPORT void IAP(onPurchaseRestored)(JNIEnv *env, jobject o, jstring sku, jstring orderId, jstring data) {
    stub_record("GoogleIapManager.onPurchaseRestored", "%s, %s, %s", S(env, sku), S(env, orderId), S(env, data));
}

JNIEXPORT void IAP(onPurchaseSucceeded)(JNIEnv *env, jobject o, jstring sku, jstring orderId, jstring data) {
    stub_record("GoogleIapManager.onPurchaseSucceeded", "%s, %s, %s", S(env, sku), S(env, orderId), S(env, data));
}

JNIEXPORT void IAP(onPurchaseFailed)(JNIEnv *env, jobject o, jstring sku, jstring error) {
    stub_record("GoogleIapManager.onPurchaseFailed", "%s, %s", S(env, sku), S(env, error));
}

JNIEXPORT void IAP(onPurchaseCanceled)(JNIEnv *env, jobject o, jstring sku) {
    stub_record("GoogleIapManager.onPurchaseCanceled", "%s", S(env, sku));
}

JNIEXPORT void IAP(onAcknowledgeFailed)(JNIEnv *env, jobject o, jstring sku, jstring error) {
    stub_record("GoogleIapManager.onAcknowledgeFailed", "%s, %s", S(env, sku), S(env, error));
}

JNIEXPORT void IAP(onAcknowledgeSucceeded)(JNIEnv *env, jobject o, jstring sku) {
    stub_record("GoogleIapManager.onAcknowledgeSucceeded", "%s", S(env, sku));
}

JNIEXPORT void IAP(onConsumeFailed)(JNIEnv *env, jobject o, jstring sku, jstring error) {
    stub_record("GoogleIapManager.onConsumeFailed", "%s, %s", S(env, sku), S(env, error));
}

JNIEXPORT void IAP(onConsumeSucceeded)(JNIEnv *env, jobject o, jstring sku) {
    stub_record("GoogleIapManager.onConsumeSucceeded", "%s", S(env, sku));
}

JNIEXPORT void CB(onReady)(JNIEnv *env, jclass c) {
    stub_record("BillingCallbacks.onReady", "");
}

JNIEXPORT void CB(onError)(JNIEnv *env, jclass c, jstring error) {
    stub_record("BillingCallbacks.onError", "%s", S(env, error));
}

JNIEXPORT void CB(onPurchaseStarted)(JNIEnv *env, jclass c, jstring productId, jstring appUserId, jstring receipt) {
    stub_record("BillingCallbacks.onPurchaseStarted", "%s, %s, %s", S(env, productId), S(env, appUserId), S(env, receipt));
}

JNIEXPORT void CB(onPurchased)(JNIEnv *env, jclass c, jstring productId, jstring orderId, jint purchaseState,
                               jstring developerPayload, jstring signature, jstring currency, jstring appUserId,
                               jdouble price) {
    stub_record("BillingCallbacks.onPurchased", "%s, %s, %d, %s, %s, %s, %s, %g", S(env, productId), S(env, orderId),
                (int) purchaseState, S(env, developerPayload), S(env, signature), S(env, currency), S(env, appUserId),
                (double) price);
}

JNIEXPORT void CB(onRestored)(JNIEnv *env, jclass c) {
    stub_record("BillingCallbacks.onRestored", "");
}

JNIEXPORT void CB(onConsumed)(JNIEnv *env, jclass c, jstring productId) {
    stub_record("BillingCallbacks.onConsumed", "%s", S(env, productId));
}

JNIEXPORT void CB(onSkipped)(JNIEnv *env, jclass c, jstring productId) {
    stub_record("BillingCallbacks.onSkipped", "%s", S(env, productId));
}

JNIEXPORT void CB(onProductInfo)(JNIEnv *env, jclass c, jstring productId, jstring info) {
    stub_record("BillingCallbacks.onProductInfo", "%s, %s", S(env, productId), S(env, info));
}

JNIEXPORT void CB(onFinished)(JNIEnv *env, jclass c, jstring productId) {
    stub_record("BillingCallbacks.onFinished", "%s", S(env, productId));
}
