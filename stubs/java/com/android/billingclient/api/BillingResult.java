/*
 * Stand-in for Play Billing's BillingResult. Obfuscated names as called: a() is the debug
 * message, b() the response code, c() a new Builder, Builder.a() builds.
 */
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public String a() {
        return debugMessage;
    }

    public int b() {
        return responseCode;
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;
        private String debugMessage = "";

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult a() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            result.debugMessage = debugMessage;
            return result;
        }
    }
}
