// Stand-in for Google Sign-In (Play services, not on these machines).
package com.google.android.gms.auth.api.signin;

/**
 * Names only 12500 and 12501; Play services names more codes.
 */
public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 12500:
                return "SIGN_IN_FAILED";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
