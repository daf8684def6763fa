/* Stand-in for the game's native library: ZGooglePlayServices' callbacks (Play Games sign-in, achievements). */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZGooglePlayServices_nativeScorerSignedIn(JNIEnv *env, jobject self) {
    stub_record("ZGooglePlayServices.nativeScorerSignedIn", "");
}

JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZGooglePlayServices_nativeScorerSignedOut(JNIEnv *env, jobject self) {
    stub_record("ZGooglePlayServices.nativeScorerSignedOut", "");
}

/* Reads the ZAchievement's fields: name, unlocked, progress. */
JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZGooglePlayServices_nativeUpdateAchievement(JNIEnv *env, jobject self, jobject achievement) {
    jclass cls = (*env)->GetObjectClass(env, achievement);
    jstring name = (jstring) (*env)->GetObjectField(env, achievement, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;"));
    jboolean unlocked = (*env)->GetBooleanField(env, achievement, (*env)->GetFieldID(env, cls, "unlocked", "Z"));
    jfloat progress = (*env)->GetFloatField(env, achievement, (*env)->GetFieldID(env, cls, "progress", "F"));
    stub_record("ZGooglePlayServices.nativeUpdateAchievement", "%s, %s, %g", S(env, name), unlocked ? "true" : "false", (double) progress);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, cls);
}
