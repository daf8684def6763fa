/* Stand-in for the Adjust SDK's tracking result: the field its listeners read. */
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String message;
}
