// Stand-in for the portal runtime, written from this project's calls: a component that the
// portal runs for each request to it.
package com.torberel.portal.prt.component;

public abstract class AbstractPortalComponent {
    protected abstract void doContent(IPortalComponentRequest request, IPortalComponentResponse response)
            throws Exception;

    /** Called by the portal for each request to the component. */
    public void service(IPortalComponentRequest request, IPortalComponentResponse response) throws Exception {
        doContent(request, response);
    }
}
