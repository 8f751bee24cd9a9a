// Stand-in for the portal runtime, written from this project's calls.
package com.torberel.portal.prt.component;

public interface IPortalComponentContext {
    /** The full name, app.component. */
    String getComponentName();

    IPortalComponentProfile getProfile();
}
