// Stand-in for Google Sign-In (Play services, not on these machines): the account of the last
// successful sign-in is kept in the application's SharedPreferences until sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {
    private static final String KEY_ACCOUNT_ID = "account_id";
    /** The application, kept by getClient: the sign-in answer comes without a context. */
    static Context appContext;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String id = prefs(context).getString(KEY_ACCOUNT_ID, null);
        return id == null ? null : new GoogleSignInAccount(id, null);
    }

    /** Accounts here come only from the games sign-in, which grants its scopes. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    /** Remembers the signed-in account's id; null forgets it. */
    static void remember(String id) {
        if (appContext != null) {
            prefs(appContext).edit().putString(KEY_ACCOUNT_ID, id).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
