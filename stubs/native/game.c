/*
 * Stand-in for the game's native library: the renderer, the game view and the activity's
 * callbacks (com.zf.ZRenderer, com.zaldelix.thieves.ThievesRenderer and ThievesView,
 * com.zf.ZVideoActivity). The back key is declined (false), so the activity finishes.
 */
#include "stub.h"

JNIEXPORT jboolean JNICALL Java_com_zf_ZRenderer_nativeBackPressed(JNIEnv *env, jobject self) {
    stub_record("ZRenderer.nativeBackPressed", "");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeOnDestroy(JNIEnv *env, jobject self) {
    stub_record("ZRenderer.nativeOnDestroy", "");
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeMenuPressed(JNIEnv *env, jobject self) {
    stub_record("ZRenderer.nativeMenuPressed", "");
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeOnPause(JNIEnv *env, jobject self) {
    stub_record("ZRenderer.nativeOnPause", "");
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeOnResume(JNIEnv *env, jobject self) {
    stub_record("ZRenderer.nativeOnResume", "");
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeSaveState(JNIEnv *env, jobject self, jobject state) {
    stub_record("ZRenderer.nativeSaveState", "%s", O(env, state));
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeRestoreState(JNIEnv *env, jobject self, jobject state) {
    stub_record("ZRenderer.nativeRestoreState", "%s", O(env, state));
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeSurfaceCreated(JNIEnv *env, jobject self, jobject assets) {
    stub_record("ZRenderer.nativeSurfaceCreated", "%s", O(env, assets));
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeSurfaceChanged(JNIEnv *env, jobject self, jint width, jint height) {
    stub_record("ZRenderer.nativeSurfaceChanged", "%d, %d", width, height);
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeDrawFrame(JNIEnv *env, jobject self) {
    stub_record("ZRenderer.nativeDrawFrame", "");
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeTouch(JNIEnv *env, jobject self, jint action,
                                                          jint pointer, jfloat x, jfloat y) {
    stub_record("ZRenderer.nativeTouch", "%d, %d, %.1f, %.1f", action, pointer, x, y);
}

JNIEXPORT void JNICALL Java_com_zf_ZRenderer_nativeSensorChanged(JNIEnv *env, jobject self, jint type,
                                                                 jfloatArray values, jint rotation) {
    jsize n = (*env)->GetArrayLength(env, values);
    jfloat v[3] = {0, 0, 0};
    (*env)->GetFloatArrayRegion(env, values, 0, n < 3 ? n : 3, v);
    stub_record("ZRenderer.nativeSensorChanged", "%d, [%.1f, %.1f, %.1f], %d", type, v[0], v[1], v[2], rotation);
}

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_ThievesRenderer_nativeSurfaceViewDisplayCutoutApplied(
        JNIEnv *env, jobject self, jint left, jint top, jint right, jint bottom) {
    stub_record("ThievesRenderer.nativeSurfaceViewDisplayCutoutApplied", "%d, %d, %d, %d", left, top, right, bottom);
}

JNIEXPORT void JNICALL Java_com_zaldelix_thieves_ThievesView_nativePrivonorOfferwallCreated(
        JNIEnv *env, jobject self, jobject offerwall) {
    stub_record("ThievesView.nativePrivonorOfferwallCreated", "%s", O(env, offerwall));
}

JNIEXPORT void JNICALL Java_com_zf_ZVideoActivity_nativePlaybackFinished(JNIEnv *env, jclass c) {
    stub_record("ZVideoActivity.nativePlaybackFinished", "");
}
