// Stand-in for the portal runtime, written from this project's calls: the request that a
// component serves. A name given to it is an application or one of its components.
package com.torberel.portal.prt.component;

import com.torberel.portal.prt.resource.IResource;
import com.torberel.portal.prt.runtime.Logger;

import javax.servlet.ServletConfig;

public interface IPortalComponentRequest {
    String getParameter(String name);

    IPortalComponentURI createPortalComponentURI();

    Logger getLogger();

    IPortalComponentContext getComponentContext();

    IPortalComponentContext getComponentContext(String name);

    /** type "property": PRIVATE/path.properties; else PRIVATE/path. */
    IResource getResource(String name, String type, String path);

    String getPrivateResourcePath();

    String getPrivateResourcePath(String name);

    String getPublicResourcePath(String name);

    ServletConfig getServletConfig();

    void putValue(String key, Object value);

    Object getValue(String key);
}
