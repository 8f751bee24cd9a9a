// Stand-in for the portal runtime, written from this project's calls: the stored settings of a
// component.
package com.torberel.portal.prt.component;

public interface IPortalComponentProfile {
    /** The value, or null when it is unset. */
    String getProperty(String key);

    void setProperty(String key, String value);

    void store();
}
