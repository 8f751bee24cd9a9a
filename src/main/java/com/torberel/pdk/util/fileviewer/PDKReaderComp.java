/*
 * Portal component that shows a component's file as HTML text. It reads the comp and src request
 * parameters, falls back to profile properties when both are absent, picks a FileViewer reader by
 * file extension and prints its result.
 */
package com.torberel.pdk.util.fileviewer;

import com.torberel.portal.prt.component.AbstractPortalComponent;
import com.torberel.portal.prt.component.IPortalComponentProfile;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentResponse;

import java.io.PrintWriter;

public class PDKReaderComp extends AbstractPortalComponent {
  protected void doContent(IPortalComponentRequest request, IPortalComponentResponse response) {
    String comp = request.getParameter("comp");
    String src = request.getParameter("src");

    // The fallback applies only when both parameters are missing; if only one is given, the other
    // stays null and the "Nothing to show" branch runs.
    if (comp == null && src == null) {
      IPortalComponentProfile profile = request.getComponentContext().getProfile();
      comp = profile.getProperty("Component");
      src = profile.getProperty("File Name");
    }

    String result;
    PrintWriter out = new PrintWriter(response.getWriter());

    // Blank or whitespace-only values are treated the same as missing ones.
    if (comp == null || src == null || comp.trim().length() <= 0 || src.trim().length() <= 0) {
      out.println("Nothing to show. Sorry.");
    } else {
      // The suffix match is case-sensitive, and the FileViewer methods take comp and src in
      // differing orders.
      if (src.endsWith(".java")) {
        result = FileViewer.readSourceFile(request, comp, src);
      } else if (src.endsWith(".jsp")) {
        result = FileViewer.readJSPFile(src, comp);
      } else if (src.endsWith(".xml")) {
        result = FileViewer.readPrivateFile(comp, src);
      } else if (src.endsWith(".properties")) {
        result = FileViewer.readPropertiesFile(request, src, comp);
      } else {
        // Extensions not listed above are read the same way as ".xml".
        result = FileViewer.readPrivateFile(comp, src);
      }
      out.println(result);
      out.flush();
    }
  }
}
