// Stand-in for the portal runtime, written from this project's calls.
package com.torberel.portal.prt.deployment.descriptor;

public interface IApplication {
    String getName();

    IComponentList getComponents();

    IServiceList getServices();
}
