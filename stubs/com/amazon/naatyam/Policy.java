/*
 * Stand-in for the partner-policy library's policy: the key/value pairs that the device holds.
 */
package com.amazon.naatyam;

import java.util.Map;

public class Policy {

    private final Map<String, String> mKeyValues;

    Policy(final Map<String, String> keyValues) {
        mKeyValues = keyValues;
    }

    public Map<String, String> getKeyValues() {
        return mKeyValues;
    }
}
