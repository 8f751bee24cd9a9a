// Stand-in for the portal runtime, written from this project's calls: a file of an application.
package com.torberel.portal.prt.resource;

public interface IResource {
    IResourceInformation getResourceInformation();
}
