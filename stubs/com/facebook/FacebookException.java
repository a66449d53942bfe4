// Stand-in for the Facebook SDK's exception (not on these machines).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
