/*
 * Portal component that answers a content request by passing the "comp" and "src" parameters to
 * FileViewer.readXMLFile and printing the returned text to the response.
 */
package com.torberel.pdk.util.fileviewer;

import com.torberel.portal.prt.component.AbstractPortalComponent;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentResponse;

import java.io.PrintWriter;

public class XMLReaderComp extends AbstractPortalComponent{

  public XMLReaderComp(){}

  public void doContent(IPortalComponentRequest request, IPortalComponentResponse response){
    String result;
    String comp=request.getParameter("comp");
    String src=request.getParameter("src");
    // Without a "comp" parameter the response stays empty, while a missing "src" is passed on as
    // null.
    if(comp!=null){
      PrintWriter out=new PrintWriter(response.getWriter());
      result = FileViewer.readXMLFile(request,comp, src);
      out.println(result);
    }
  }


}
