// Stand-in for the portal runtime, written from this project's calls.
package com.torberel.portal.prt.resource;

public interface IResourceInformation {
    /** The path of the resource's file. */
    String getSource();
}
