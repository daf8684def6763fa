/*
 * Holds one permission request's result: the request code, permission names and grant results,
 * kept as the arrays passed in rather than as copies.
 */
package com.zf3.core.events;

public class PermissionsResultReceived {
    public final int requestCode;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionsResultReceived(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
