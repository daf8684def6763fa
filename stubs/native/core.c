/* Stand-in for the game's native library: com.zf3.core.ZLog's native log functions. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logDebug(JNIEnv *env, jclass c, jstring tag, jstring msg) {
    stub_record("ZLog.logDebug", "%s, %s", S(env, tag), S(env, msg));
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logError(JNIEnv *env, jclass c, jstring tag, jstring msg) {
    stub_record("ZLog.logError", "%s, %s", S(env, tag), S(env, msg));
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logInfo(JNIEnv *env, jclass c, jstring tag, jstring msg) {
    stub_record("ZLog.logInfo", "%s, %s", S(env, tag), S(env, msg));
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logVerbose(JNIEnv *env, jclass c, jstring tag, jstring msg) {
    stub_record("ZLog.logVerbose", "%s, %s", S(env, tag), S(env, msg));
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logWarning(JNIEnv *env, jclass c, jstring tag, jstring msg) {
    stub_record("ZLog.logWarning", "%s, %s", S(env, tag), S(env, msg));
}
