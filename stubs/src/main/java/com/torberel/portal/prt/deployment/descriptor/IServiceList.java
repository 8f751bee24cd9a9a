// Stand-in for the portal runtime, written from this project's calls.
package com.torberel.portal.prt.deployment.descriptor;

public interface IServiceList {
    int getLength();

    IService item(int index);
}
