/* Stand-in for a Graph API error (FacebookRequestError), a sign-in service that is not rebuilt. */
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException exception;

    public FacebookRequestError(String message) {
        exception = new FacebookException(message);
    }

    public FacebookException getException() {
        return exception;
    }
}
