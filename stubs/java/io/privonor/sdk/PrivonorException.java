/* Stand-in for the offerwall SDK's exception (io.privonor.sdk.PrivonorException). */
package io.privonor.sdk;

public class PrivonorException extends Exception {
    public PrivonorException(String message) {
        super(message);
    }
}
