/* Stand-in for the game's native library: the offerwall bridges' native callbacks. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_zf_ads_offerwall_PrivonorOfferwall_nativeOfferwallShown(JNIEnv *env, jobject self) {
    stub_record("PrivonorOfferwall.nativeOfferwallShown", "");
}
