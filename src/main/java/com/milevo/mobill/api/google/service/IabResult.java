package com.milevo.mobill.api.google.service;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public final class IabResult {
    int mResponse;
    String mMessage;

    /**
     * A null or blank message is replaced by the description of the response code. Otherwise that
     * description is appended, e.g. "msg (response: desc)".
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     * Returns the billing response code.
     */
    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success. Every other code, including 8, is a failure.
        return mResponse == 0;
    }

    // Response code 8: the item is not owned.
    public boolean isNotOwnedItem() {
        return mResponse == 8;
    }

    /**
     * A consume also counts as done when the item is already not owned (code 8), so a repeated
     * consume is not treated as an error.
     */
    public boolean isConsumeSuccess(){
        return isSuccess() || isNotOwnedItem();
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return getMessage();
    }
}
