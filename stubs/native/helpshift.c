/* Stand-in for the game's native library: com.zf.helpshift.ZHelpshift's native callbacks. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zf_helpshift_ZHelpshift_nativeOnNewConversation(JNIEnv *env, jobject self) {
    stub_record("ZHelpshift.nativeOnNewConversation", "");
}

JNIEXPORT void JNICALL Java_com_zf_helpshift_ZHelpshift_nativeReceivedNotificationCount(JNIEnv *env, jobject self, jint count) {
    stub_record("ZHelpshift.nativeReceivedNotificationCount", "%d", (int) count);
}
