/*
 * Stand-in for the offerwall SDK's entry point (io.privonor.sdk.Privonor), with only the members
 * that com.zf.ads.offerwall.PrivonorOfferwall calls. No network: init finishes at once for any
 * non-empty key, and the offerwall is a plain local screen, OfferwallActivity.
 */
package io.privonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class Privonor {
    private static boolean initialised;
    private static String userId;
    static PrivonorOfferwallListener listener;

    private Privonor() {
    }

    public static final class Options {
        private String userId;

        public Options setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }

    /** An empty key is refused (reported to the listener); any other key is accepted at once. */
    public static void init(Activity activity, String sdkHash, Options options, PrivonorInitialisationListener initListener) {
        initialised = !sdkHash.isEmpty();
        userId = options.userId;
        if (initialised) {
            initListener.onInitialisationFinished();
        } else {
            initListener.onInitialisationError(new PrivonorException("empty SDK key"));
        }
    }

    public static void setOfferwallListener(PrivonorOfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    public static boolean canShowOfferwall(Activity activity) {
        return initialised;
    }

    public static Intent getOfferwallIntent(Context context, PrivonorParams params) throws PrivonorException {
        if (!initialised) {
            throw new PrivonorException("the SDK is not initialised");
        }
        return new Intent(context, OfferwallActivity.class)
                .putExtra(OfferwallActivity.PLACEMENT, params.placement)
                .putExtra(OfferwallActivity.USER_ID, userId);
    }
}
