/* Stand-in for the game's native library: the notification manager's and the push bridges' callbacks. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zf3_notifications_AndroidNotificationManager_onHasBeenWokenByNotification(JNIEnv *env, jobject o, jlong handle) {
    stub_record("AndroidNotificationManager.onHasBeenWokenByNotification", "%lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_zf3_notifications_AndroidNotificationManager_onInstanceIdTokenReceived(JNIEnv *env, jobject o, jlong handle) {
    stub_record("AndroidNotificationManager.onInstanceIdTokenReceived", "%lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_zf3_notifications_AndroidNotificationManager_onInstanceIdTokenRetrieved(JNIEnv *env, jobject o, jlong handle, jstring token) {
    stub_record("AndroidNotificationManager.onInstanceIdTokenRetrieved", "%lld, %s", (long long) handle, S(env, token));
}

JNIEXPORT void JNICALL Java_com_zf3_notifications_AndroidNotificationManager_onRegisterForNotificationsSucceeded(JNIEnv *env, jobject o, jlong handle) {
    stub_record("AndroidNotificationManager.onRegisterForNotificationsSucceeded", "%lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_zf3_notifications_AndroidNotificationManager_onRegisterForNotificationsFailed(JNIEnv *env, jobject o, jlong handle) {
    stub_record("AndroidNotificationManager.onRegisterForNotificationsFailed", "%lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_china_UmengManager_nativepushRegIdReceivedCallBack(JNIEnv *env, jclass c, jstring id) {
    stub_record("UmengManager.nativepushRegIdReceivedCallBack", "%s", S(env, id));
}
