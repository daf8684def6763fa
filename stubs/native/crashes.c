/* Stand-in for the game's native library: the crash reporter's native set-up (Breakpad). */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_crashes_hockeyapp_HockeyApp_setUpBreakpad(JNIEnv *env, jobject self, jstring path) {
    stub_record("HockeyApp.setUpBreakpad", "%s", S(env, path));
}
