/* Stand-in for the offerwall SDK's offerwall callback (io.privonor.sdk). */
package io.privonor.sdk;

public interface PrivonorOfferwallListener {
    void onOfferwallOpened(String type);

    void onOfferwallClosed(String type);
}
