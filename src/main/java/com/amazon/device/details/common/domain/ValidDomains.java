package com.amazon.device.details.common.domain;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Enumeration representing valid domains that this service
 * defines to operate on.
 */
public enum ValidDomains {
    /**
     * Enum that represents the system domain.
     */
    system;

    /**
     * Filled once when the enum class loads and never changed afterwards.
     */
    private static final List<String> DOMAIN_LIST = new ArrayList<>();

    static {
        for (final ValidDomains validDomains : EnumSet.allOf(ValidDomains.class)) {
            DOMAIN_LIST.add(validDomains.name());
        }
    }

    /**
     * Api to tell if a domain name is valid.
     * 
     * @param domainName
     *            domain name.
     * @return True if the domain is valid, else false.
     */
    public static boolean contains(final String domainName) {
        // Exact, case-sensitive match against constant names, so "SYSTEM" is rejected; a null name
        // returns false.
        return DOMAIN_LIST.contains(domainName);
    }
}
