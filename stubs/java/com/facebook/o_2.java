/* Stand-in for the Facebook SDK's result callback (obfuscated names as called). */
package com.facebook;

public interface o_2<T> {
    void onSuccess(T result);

    void onCancel();

    /** The request failed. */
    void a(s_2 error);
}
