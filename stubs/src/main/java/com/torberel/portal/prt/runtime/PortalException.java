// Stand-in for the portal runtime, written from this project's calls.
package com.torberel.portal.prt.runtime;

public class PortalException extends Exception {
    public PortalException(String message) {
        super(message);
    }
}
