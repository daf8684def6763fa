/* Stand-in for Firebase Remote Config's settings and their builder (obfuscated names as called). */
package com.google.firebase.remoteconfig;

public class v_2 {
    final long minimumFetchIntervalSeconds;

    private v_2(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public static class b_2 {
        /** Twelve hours unless set. */
        private long minimumFetchIntervalSeconds = 12 * 60 * 60;

        public b_2 g(long minimumFetchIntervalSeconds) {
            this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
            return this;
        }

        public v_2 c() {
            return new v_2(minimumFetchIntervalSeconds);
        }
    }
}
