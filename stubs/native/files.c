/* Stand-in for the game's native library: com.zaldelix.thieves.helpers.FileLoader's native callbacks. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_helpers_FileLoader_onFinished(JNIEnv *env, jobject self, jstring fileName) {
    stub_record("FileLoader.onFinished", "%s", S(env, fileName));
}

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_helpers_FileLoader_onFailed(JNIEnv *env, jobject self) {
    stub_record("FileLoader.onFailed", "");
}

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_helpers_FileLoader_onProgressChanged(JNIEnv *env, jobject self, jfloat progress) {
    stub_record("FileLoader.onProgressChanged", "%g", (double) progress);
}
