/*
 * Stand-in for the partner-policy library's error: the policy could not be read.
 */
package com.amazon.naatyam;

public class PartnerManagementPolicyException extends Exception {

    public PartnerManagementPolicyException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
