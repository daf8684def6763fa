/* Stand-in for the Facebook SDK's asynchronous Graph request task (obfuscated names as called). */
package com.facebook;

public class n0_2 {
    private final GraphRequest[] requests;

    public n0_2(GraphRequest... requests) {
        this.requests = requests;
    }

    /** Runs the requests; each answers on the main thread. */
    public void g() {
        for (GraphRequest request : requests) {
            request.n();
        }
    }
}
