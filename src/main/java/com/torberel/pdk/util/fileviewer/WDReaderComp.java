/*
 * Writes Web Dynpro source into the response based on HTTP parameters, passing the "zip" value as
 * the location. With "comp" it uses FileViewer.parseFileAsWebDynproJavaSource, otherwise with
 * "war" it uses readWebDynproSrcFileFromWar, and with neither it prints an HTML hint. Any
 * exception's stack trace goes to the response and to standard error.
 */
package com.torberel.pdk.util.fileviewer;

import com.torberel.portal.prt.component.AbstractPortalComponent;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentResponse;

import java.io.PrintWriter;
import java.io.StringWriter;

public class WDReaderComp extends AbstractPortalComponent {

  /* (non-Javadoc)
   * @see com.torberel.portal.prt.component.AbstractPortalComponent#doContent(com.torberel.portal.prt.component.IPortalComponentRequest, com.torberel.portal.prt.component.IPortalComponentResponse)
   */
  public void doContent(IPortalComponentRequest request, IPortalComponentResponse response) {
    String comp;
    String war;
    String src;
    String location;
    try{
      comp = request.getParameter("comp");
      war = request.getParameter("war");
      src = request.getParameter("src");
      location = request.getParameter("zip");
      PrintWriter out = new PrintWriter(response.getWriter());
      // When both comp and war are given, comp wins and war is ignored.
      if (comp != null) {
        out.println(FileViewer.parseFileAsWebDynproJavaSource(location, src, comp, request));
      } else if (war != null) {
        out.println(FileViewer.readWebDynproSrcFileFromWar(location, src, war, request));
      } else {
        out.println("<h4>'zip', 'src' and either 'comp' or 'war' HTTP parameters must be specified.</h4>");
      } 
    }catch (Exception e){
      // out is scoped to the try block, so the trace is rendered into a string and sent with
      // response.write instead.
      StringWriter sw= new StringWriter();
      PrintWriter pri= new PrintWriter(sw);
      e.printStackTrace(pri);
      pri.flush();
      response.write(sw.toString());
      e.printStackTrace();
    }
  }

}
