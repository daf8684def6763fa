/* Stand-in for the game's native library: the recorder shared by the stub functions (stub.h). */
#include "stub.h"

#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 16
#define SLOT_SIZE 4096

static __thread char slots[SLOTS][SLOT_SIZE];
static __thread int next_slot;

static char *slot(void) {
    char *s = slots[next_slot];
    next_slot = (next_slot + 1) % SLOTS;
    s[0] = '\0';
    return s;
}

void stub_record(const char *cls_method, const char *fmt, ...) {
    char args[SLOT_SIZE * 2];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(args, sizeof args, fmt, ap);
    va_end(ap);

    fprintf(stderr, "native %s(%s)\n", cls_method, args);
    fflush(stderr);

    const char *path = getenv("THIEVES_NATIVE_LOG");
    if (path != NULL && path[0] != '\0') {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            fprintf(f, "native %s(%s)\n", cls_method, args);
            fclose(f);
        }
    }
}

const char *S(JNIEnv *env, jstring s) {
    char *out = slot();
    if (s == NULL) {
        return "null";
    }
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, SLOT_SIZE, "%s", utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return out;
}

const char *O(JNIEnv *env, jobject o) {
    if (o == NULL) {
        return "null";
    }
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID value_of = (*env)->GetStaticMethodID(env, string_class, "valueOf",
                                                   "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string_class, value_of, o);
    const char *out = S(env, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, string_class);
    return out;
}

const char *A(JNIEnv *env, jobjectArray a) {
    if (a == NULL) {
        return "null";
    }
    char *out = slot();
    size_t used = 0;
    jsize n = (*env)->GetArrayLength(env, a);
    used += snprintf(out + used, SLOT_SIZE - used, "[");
    for (jsize i = 0; i < n && used < SLOT_SIZE; i++) {
        jobject item = (*env)->GetObjectArrayElement(env, a, i);
        used += snprintf(out + used, SLOT_SIZE - used, "%s%s", i ? ", " : "", O(env, item));
        (*env)->DeleteLocalRef(env, item);
    }
    if (used < SLOT_SIZE) {
        snprintf(out + used, SLOT_SIZE - used, "]");
    }
    return out;
}
