/* Stand-in for the offerwall SDK's initialisation callback (io.privonor.sdk). */
package io.privonor.sdk;

public interface PrivonorInitialisationListener {
    void onInitialisationFinished();

    void onInitialisationError(Exception e);
}
