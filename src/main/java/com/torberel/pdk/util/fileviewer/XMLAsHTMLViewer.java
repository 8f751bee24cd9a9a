/*
 * Shows a service's config/service.xml as highlighted HTML. The "service" parameter is trimmed and
 * matched by exact name against entries of a services folder two levels above the component's
 * private resource path. The XML is then run through XmlToHtmlHighlighterContentHandler into a
 * buffer that is written to the response. A missing or blank name, no match, no file, or any
 * exception each ends in reportError.
 */
package com.torberel.pdk.util.fileviewer;

import com.torberel.pdk.util.xmlToHtmlHighlighter.XmlToHtmlHighlighterContentHandler;
import com.torberel.portal.prt.component.AbstractPortalComponent;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentResponse;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;

/**
 * Reads the service.xml of a service and displays it as HTML in the response. 
 * You must provide the service name in the <code>service</code> HTTP-request parameter.
 * @see com.torberel.pdk.util.xmlToHtmlHighlighter.XmlToHtmlHighlighterContentHandler
 */
public class XMLAsHTMLViewer extends AbstractPortalComponent {
  
  /**
   * Builds the relative paths with the platform separator.
   */
  public final static char SEP = File.separatorChar;
  public static final String REQUEST_SERVICE_XML_PARAM_NAME= "service";
  /**
   * Set on the first request that passes the name checks and reused by every later request.
   */
  private File serviceDir;

  /* (non-Javadoc)
   * @see com.torberel.portal.prt.component.AbstractPortalComponent#doContent(com.torberel.portal.prt.component.IPortalComponentRequest, com.torberel.portal.prt.component.IPortalComponentResponse)
   */
  protected void doContent(IPortalComponentRequest request, IPortalComponentResponse response) {
    String serviceName= request.getParameter(REQUEST_SERVICE_XML_PARAM_NAME);
    try {
      if(serviceName==null) {
        reportError(request, response);
        return;
      }
      // Trimming lets " abc " match "abc"; a name of only spaces becomes empty and is rejected
      // next.
      serviceName= serviceName.trim();
      if(serviceName.equals("")) {
        reportError(request, response);
        return;
      }
      if(serviceDir==null) {
        // For private path P this resolves to P/../../services, left unnormalized.
        serviceDir= new File(
            request.getPrivateResourcePath(),
            ".." + SEP + ".." + SEP + "services"
        );
      }
      final String finalServiceName= serviceName;
      // The match is exact and case-sensitive and also accepts plain files; listFiles yields null
      // when serviceDir is not a readable directory, which is checked below.
      File[] serviceDirsWithRequestedName= serviceDir.listFiles(new FileFilter() {
        public boolean accept(File pathname) {
          return pathname.getName().equals(finalServiceName);
        }
      });
      System.out.println("service dir is " + serviceDir.getAbsolutePath());
      if(serviceDirsWithRequestedName==null || serviceDirsWithRequestedName.length==0) {
        reportError(request, response);
        return;
      }
      
      // Names in one folder are unique, so at most one entry matches and index 0 is it.
      File serviceXMLFile= new File(
          serviceDirsWithRequestedName[0], 
          "config" + SEP + "service.xml");
      System.out.println("have file " + serviceXMLFile.getAbsolutePath());
      if(!serviceXMLFile.exists()) {
        reportError(request, response);
        return;
      }
      
      // The buffer starts at twice the file's byte length, e.g. 4000 bytes gives 8000 chars,
      // leaving room for the added markup.
      CharArrayWriter buffer= new CharArrayWriter((int)serviceXMLFile.length()*2);
      new XmlToHtmlHighlighterContentHandler(new FileReader(serviceXMLFile), buffer)
          .start();
      response.getWriter().write(buffer.toCharArray());
    } catch(Exception e) {
      // The logged message keeps the trimmed service name for context.
      request.getLogger().warning(e, "While handling a request for a '" + serviceName + "'-service");
      System.out.println(e);
      reportError(request, response);
    }
  } // doContent


  private static void reportError(IPortalComponentRequest request, 
                                  IPortalComponentResponse response) {
    // This reads the raw parameter again rather than the trimmed value, and a null parameter
    // prints as the word null.
    String requestedService= request.getParameter(REQUEST_SERVICE_XML_PARAM_NAME);
    // the parameter is user input, so it is encoded before being written as HTML
    response.write("<h5>Sorry, could not process this request for service '" +
        (requestedService == null ? null : HTMLUtil.encodeForHtml(requestedService)) + "'</h5>");
  }
}
