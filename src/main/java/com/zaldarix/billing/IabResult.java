package com.zaldarix.billing;

/**
 * Outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Failure messages carry the code, e.g. "Unable to buy item. (response: 1)"; success
        // messages stay as given.
        this.message = response == IabHelper.OK ? message : message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
