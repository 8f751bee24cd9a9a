// Stand-in for the portal runtime, written from this project's calls: the address of a component.
package com.torberel.portal.prt.component;

public interface IPortalComponentURI {
    /** Names the component, app.component. */
    void setContextName(String name);

    /** The URL of the component. */
    String toString();
}
