// Stand-in for the portal runtime, written from this project's calls: runs the page that
// getPage() gives, kept for the user's session.
package com.torberel.portal.htmlb.page;

import com.torberel.htmlb.page.DynPage;
import com.torberel.portal.prt.component.AbstractPortalComponent;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentResponse;
import com.torberel.portal.prt.component.IPortalComponentURI;
import com.torberel.portal.server.PortalRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class PageProcessorComponent extends AbstractPortalComponent {
    public abstract DynPage getPage();

    protected void doContent(IPortalComponentRequest request, IPortalComponentResponse response) throws Exception {
        HttpServletRequest servletRequest = ((PortalRequest) request).getServletRequest();
        HttpSession session = servletRequest.getSession();
        String name = request.getComponentContext().getComponentName();
        DynPage page = (DynPage) session.getAttribute("page:" + name);
        if (page == null) {
            page = getPage();
            session.setAttribute("page:" + name, page);
        }
        IPortalComponentURI uri = request.createPortalComponentURI();
        uri.setContextName(name);
        response.write(page.process(request, uri.toString(), servletRequest.getParameterMap()));
    }
}
