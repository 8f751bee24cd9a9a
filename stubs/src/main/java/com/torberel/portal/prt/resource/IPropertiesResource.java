// Stand-in for the portal runtime, written from this project's calls: a properties file of an
// application.
package com.torberel.portal.prt.resource;

public interface IPropertiesResource extends IResource {
    String getAttributeValue(String name);
}
