// Stand-in for Google Play services (not served here): a plain replacement that lets the plug-in run.
package com.google.android.gms.common.api;

/**
 * The message is "statusCode: statusText", e.g. "12501: Sign in cancelled".
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String statusText) {
        super(statusCode + ": " + statusText);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
