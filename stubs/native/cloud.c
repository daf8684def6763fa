/* Stand-in for the game's native library: ZNativeCloudStorageDelegate's callbacks (cloud saves). */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zf_cloudstorage_ZNativeCloudStorageDelegate_nativeOnRefreshed(JNIEnv *env, jclass c, jint slot, jboolean success) {
    stub_record("ZNativeCloudStorageDelegate.nativeOnRefreshed", "%d, %s", (int) slot, success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zf_cloudstorage_ZNativeCloudStorageDelegate_nativeCloudDataChanged(JNIEnv *env, jclass c) {
    stub_record("ZNativeCloudStorageDelegate.nativeCloudDataChanged", "");
}

/* Merges nothing: returns null, so the cloud's version stays. */
JNIEXPORT jobject JNICALL Java_com_zf_cloudstorage_ZNativeCloudStorageDelegate_nativeResolveConflict(JNIEnv *env, jclass c, jobject origin, jobject theirs) {
    stub_record("ZNativeCloudStorageDelegate.nativeResolveConflict", "%s, %s", O(env, origin), O(env, theirs));
    return NULL;
}
