/* Stand-in for the game's native library: com.zaldelix.thieves.Firebase's native callbacks. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_Firebase_nativeOnConfigUpdate(JNIEnv *env, jobject self, jobjectArray params) {
    stub_record("Firebase.nativeOnConfigUpdate", "%s", A(env, params));
}

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_Firebase_nativeOnFetchComplete(JNIEnv *env, jobject self, jint callbackId, jboolean success) {
    stub_record("Firebase.nativeOnFetchComplete", "%d, %s", (int) callbackId, success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_Firebase_nativeOnStringResult(JNIEnv *env, jobject self, jint callbackId, jstring result) {
    stub_record("Firebase.nativeOnStringResult", "%d, %s", (int) callbackId, S(env, result));
}
