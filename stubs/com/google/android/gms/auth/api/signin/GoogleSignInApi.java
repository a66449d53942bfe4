// Stand-in for Google Sign-In (Play services, not on these machines): reads the sign-in screen's answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** The answer: an account id (and a server auth code when asked), or a status code. */
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";
    public static final String EXTRA_STATUS_CODE = "status_code";

    /** An account is remembered; no answer (the user backed out) is a cancel. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            int code = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return new GoogleSignInResult(null, new Status(code));
        }
        GoogleSignIn.remember(id);
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_SERVER_AUTH_CODE));
        return new GoogleSignInResult(account, new Status(0));
    }
}
