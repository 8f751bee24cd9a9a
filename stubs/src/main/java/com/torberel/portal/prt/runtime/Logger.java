// Stand-in for the portal runtime, written from this project's calls: a logger that writes to
// standard error.
package com.torberel.portal.prt.runtime;

public class Logger {
    public void warning(Throwable thrown, String message) {
        log("WARNING", thrown, message);
    }

    public void severe(Throwable thrown, String message) {
        log("SEVERE", thrown, message);
    }

    private static void log(String level, Throwable thrown, String message) {
        System.err.println(level + ": " + message + (thrown == null ? "" : ": " + thrown));
    }
}
