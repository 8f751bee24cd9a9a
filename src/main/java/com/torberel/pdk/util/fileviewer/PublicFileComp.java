/*
 * Answers a portal request by printing the string that FileViewer.readPublicFile returns for the
 * "comp" and "src" HTTP parameters; nothing is written without "comp".
 */
package com.torberel.pdk.util.fileviewer;

import com.torberel.portal.prt.component.AbstractPortalComponent;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentResponse;

import java.io.PrintWriter;

/**
 * Portalcomponent for reading public resources.
 */
public class PublicFileComp extends AbstractPortalComponent {

  public void doContent(IPortalComponentRequest request, IPortalComponentResponse response) {
    String comp = request.getParameter("comp");
    String src = request.getParameter("src");
    // src is not checked and may be passed on as null.
    if (comp != null) {
      PrintWriter out = new PrintWriter(response.getWriter());
      // The argument order differs from readPrivateFile: the request comes first, then src before
      // comp.
      String result = FileViewer.readPublicFile(request, src, comp);
      out.println(result);
    } 
  
  //  end doContent(...)
  }
}
