// Stand-in for the portal runtime, written from this project's calls.
package com.torberel.portal.prt.runtime;

public class PortalRuntime {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
