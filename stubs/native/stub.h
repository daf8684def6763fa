/*
 * Stand-in for the game's native library "thieves" (the game engine is not part of this
 * repository). Every native method that a job reaches has a function in a C file of stubs/native that
 * records its call and returns a plain default (false, 0, null or an empty value).
 *
 * A call is recorded as one line "native Class.method(arg, ...)" on stderr and, when the
 * environment variable THIEVES_NATIVE_LOG names a file, appended to that file.
 */
#ifndef THIEVES_STUB_H
#define THIEVES_STUB_H

#include <jni.h>

/* Records one call: cls_method is "Class.method", fmt/... format the arguments. */
void stub_record(const char *cls_method, const char *fmt, ...);

/* Argument formatters; the returned text lives until a later call on the same thread. */
const char *S(JNIEnv *env, jstring s);         /* a string, or null */
const char *O(JNIEnv *env, jobject o);         /* an object: its String.valueOf() */
const char *A(JNIEnv *env, jobjectArray a);    /* an object array: [a, b, ...] */

#endif
