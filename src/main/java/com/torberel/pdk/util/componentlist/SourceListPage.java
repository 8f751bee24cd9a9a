/*
 * Lists the source files of one portal application, named by the comp request parameter, as links
 * into the file viewer component. Java file names come from PathFinder's source lookup, and JSP
 * files are found by walking the application's private directory. Both kinds go into one
 * single-column grid, each kind under a heading shown only when such files exist. Every link opens
 * the viewer in a new window with the same comp and the file path as src.
 */
package com.torberel.pdk.util.componentlist;

import com.torberel.htmlb.Form;
import com.torberel.htmlb.GridLayout;
import com.torberel.htmlb.Link;
import com.torberel.htmlb.TextView;
import com.torberel.htmlb.enum_.TextViewDesign;
import com.torberel.htmlb.page.DynPage;
import com.torberel.htmlb.page.PageException;
import com.torberel.pdk.util.fileviewer.PathFinder;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentURI;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class SourceListPage extends DynPage {
	
  public void doInitialization() {
  }
  
  public void doProcessAfterInput() throws PageException {
    }
  
  public void doProcessBeforeOutput() throws PageException {
	Form          myForm = this.getForm();
	GridLayout    myGrid = new GridLayout();
	
	IPortalComponentRequest request              = (IPortalComponentRequest) this.getRequest();
	String                  comp         	 = request.getParameter("comp");
	// comp may be an application name or an application.component name; the reduced application
	// name is used for the heading and for locating the JSP directory.
	String                  applicationName  = PathFinder.getApplicationNameOfComponentOrApplicationName(comp);

	TextView myText = new TextView("Source files of application " + applicationName);
	myText.setDesign(TextViewDesign.HEADER1);

	IPortalComponentURI 	portalComponentURI = request.createPortalComponentURI();
	portalComponentURI.setContextName("com.torberel.pdk.util.showfile");

	// src is left open so each file path can be appended to build that file's link.
	String launchURI = portalComponentURI.toString()+"?comp="+comp+"&src=";
	TextView caption;
	
	// Grid rows start at 1, and each added heading or link takes the next row.
	int rowCount = 1;
	myGrid.addComponent(rowCount++, 1, myText);
	Iterator files = PathFinder.returnSrcFilenames(request,comp);
	if(files.hasNext()) {
		caption = new TextView("Java files:");
		caption.setDesign(TextViewDesign.HEADER2);
		myGrid.addComponent(rowCount++, 1, caption);
	}
	while(files.hasNext()) {
		String entry = (String) files.next();
		String launchURINow = launchURI+entry;

		Link myLink = new Link("MyLink", entry);
		myLink.setReference(launchURINow);
		myLink.setTarget("_blank");
		myGrid.addComponent(rowCount++, 1, myLink);
	}
	
	// now the jsp pages
	FileFilter jspFileFilter = new FileFilter() {
		public boolean accept(File pathname) {
			String name = pathname.getName();
			
			// A name needs at least one character before .jsp, so names shorter than five
			// characters are rejected, and the suffix test ignores case.
			if(name.length() < 5) // too short for .jsp
				return false;

			return  name.substring(name.length()-4).equalsIgnoreCase(".jsp");
			}
	};
	
	File compDir = PathFinder.findApplicationOrComponentPrivatePath(applicationName);
	List jspFiles = PathFinder.recursiveFindFiles(compDir,jspFileFilter);
	if(jspFiles.size() > 0) {
		caption = new TextView("JSP files:");	
		caption.setDesign(TextViewDesign.HEADER2);
		myGrid.addComponent(rowCount++, 1, caption);
	}
	try {
		// Cutting the directory's canonical length off each file's canonical path makes the path
		// relative to it, with a leading separator. For example, directory /a/b and file
		// /a/b/jsp/x.jsp give /jsp/x.jsp.
		int basePathLength = compDir.getCanonicalPath().length();
		for(Iterator iterator=jspFiles.iterator();iterator.hasNext();) {
			File file = (File)iterator.next();
			String componentRelativeFileName = file.getCanonicalPath().substring(basePathLength);
			String launchURINow = launchURI+componentRelativeFileName;

			Link myLink = new Link("MyLink", componentRelativeFileName);
			myLink.setReference(launchURINow);
			myLink.setTarget("_blank");
			myGrid.addComponent(rowCount++, 1, myLink);
		}
	}
	catch (IOException e) {
		// On this failure the remaining JSP links are dropped, but the grid built so far is still
		// added to the form.
		request.getLogger().warning(e,"While trying to evaluate some canonical path.");
	}
	myForm.addComponent(myGrid);
   }
}
