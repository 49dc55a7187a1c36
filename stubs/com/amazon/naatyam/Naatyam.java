/*
 * Stand-in for the device's partner-policy library, which no registry serves. It reads the policy
 * that the device holds from naatyam_policy.properties in the app's files dir, whose keys are
 * domain-prefixed property names, e.g. system.ro.nrdp.oemmodel.
 */
package com.amazon.naatyam;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Naatyam {

    static final String POLICY_FILE = "naatyam_policy.properties";

    private final Context mContext;

    private Naatyam(final Context context) {
        mContext = context;
    }

    public static Naatyam getInstance(final Context context) {
        return new Naatyam(context.getApplicationContext());
    }

    /**
     * @return the device's policy, or null when the device holds none.
     * @throws PartnerManagementPolicyException when the policy can't be read.
     */
    public Policy getPolicy() throws PartnerManagementPolicyException {
        final File file = new File(mContext.getFilesDir(), POLICY_FILE);
        if (!file.exists()) {
            return null;
        }
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException | IllegalArgumentException e) {
            throw new PartnerManagementPolicyException("Unable to read " + file, e);
        }
        final Map<String, String> keyValues = new HashMap<>();
        for (final String key : properties.stringPropertyNames()) {
            keyValues.put(key, properties.getProperty(key));
        }
        return new Policy(keyValues);
    }
}
