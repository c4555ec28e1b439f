package com.zaldarix.billing;

/**
 * Thrown by a synchronous billing call that failed; carries the failing result.
 */
public class IabException extends Exception {
    /**
     * The failing result; Exception's message is that result's message.
     */
    IabResult result;

    IabException(IabResult result, Throwable cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }
}
