// Stand-in for the Facebook SDK's CallbackManager (not on these machines): reads the login screen's
// answer, sets the current token and calls the registered login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class CallbackManager {
    public static final int LOGIN_REQUEST = 0xFACE;
    /** Extras of the login screen's answer; EXTRA_PERMISSIONS also carries the asked permissions. */
    public static final String EXTRA_USER_ID = "user_id", EXTRA_TOKEN = "token",
            EXTRA_PERMISSIONS = "permissions", EXTRA_EXPIRES = "expires", EXTRA_ERROR = "error";

    /** Set by LoginManager.registerCallback. */
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST || loginCallback == null) return;
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            loginCallback.onError(new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            loginCallback.onCancel();
        } else {
            ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID),
                    granted == null ? new HashSet<>() : new HashSet<>(granted),
                    new Date(data.getLongExtra(EXTRA_EXPIRES, 0)));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
    }
}
