/* Stand-in for the game's native library: the natives of com.zf.socialgamingnetwork.ZFacebook. */
#include "stub.h"

#include <stdio.h>

JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZFacebook_onLoggedIn(JNIEnv *env, jobject self, jstring token) {
    stub_record("ZFacebook.onLoggedIn", "%s", S(env, token));
}

JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZFacebook_onFailedToLogin(JNIEnv *env, jobject self) {
    stub_record("ZFacebook.onFailedToLogin", "");
}

JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZFacebook_onLoggedOut(JNIEnv *env, jobject self) {
    stub_record("ZFacebook.onLoggedOut", "");
}

JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZFacebook_userDataLoaded(JNIEnv *env, jobject self, jstring userId, jstring name) {
    stub_record("ZFacebook.userDataLoaded", "%s, %s", S(env, userId), S(env, name));
}

JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZFacebook_userDataLoadError(JNIEnv *env, jobject self) {
    stub_record("ZFacebook.userDataLoadError", "");
}

JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZFacebook_userInfoLoaded(JNIEnv *env, jobject self, jstring id, jstring name) {
    stub_record("ZFacebook.userInfoLoaded", "%s, %s", S(env, id), S(env, name));
}

/* Reads the friends (ZFacebookFriend's fields id and name) from the iterator: [(id, name), ...]. */
JNIEXPORT void JNICALL Java_com_zf_socialgamingnetwork_ZFacebook_friendsListLoaded(JNIEnv *env, jobject self, jobject friends) {
    char list[4096] = "[";
    size_t used = 1;
    jclass iterator = (*env)->FindClass(env, "java/util/Iterator");
    jmethodID has_next = (*env)->GetMethodID(env, iterator, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, iterator, "next", "()Ljava/lang/Object;");
    while ((*env)->CallBooleanMethod(env, friends, has_next)) {
        jobject friend = (*env)->CallObjectMethod(env, friends, next);
        jclass friend_class = (*env)->GetObjectClass(env, friend);
        jstring id = (jstring) (*env)->GetObjectField(env, friend,
                (*env)->GetFieldID(env, friend_class, "id", "Ljava/lang/String;"));
        jstring name = (jstring) (*env)->GetObjectField(env, friend,
                (*env)->GetFieldID(env, friend_class, "name", "Ljava/lang/String;"));
        if (used < sizeof list) {
            used += snprintf(list + used, sizeof list - used, "%s(%s, %s)", used > 1 ? ", " : "", S(env, id), S(env, name));
        }
        (*env)->DeleteLocalRef(env, id);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, friend_class);
        (*env)->DeleteLocalRef(env, friend);
    }
    if (used < sizeof list) {
        snprintf(list + used, sizeof list - used, "]");
    }
    (*env)->DeleteLocalRef(env, iterator);
    stub_record("ZFacebook.friendsListLoaded", "%s", list);
}
