/* Stand-in for Play Billing's AcknowledgePurchaseParams. Obfuscated names as called: b() a new Builder, Builder.a() builds. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String token;

    private AcknowledgePurchaseParams(String token) {
        this.token = token;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String token) {
            this.token = token;
            return this;
        }

        public AcknowledgePurchaseParams a() {
            return new AcknowledgePurchaseParams(token);
        }
    }
}
