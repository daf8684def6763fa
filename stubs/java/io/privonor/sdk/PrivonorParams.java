/* Stand-in for the offerwall SDK's request parameters (io.privonor.sdk.PrivonorParams). */
package io.privonor.sdk;

public final class PrivonorParams {
    final String placement;

    private PrivonorParams(String placement) {
        this.placement = placement;
    }

    public static final class Builder {
        private String placement;

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public PrivonorParams build() {
            return new PrivonorParams(placement);
        }
    }
}
