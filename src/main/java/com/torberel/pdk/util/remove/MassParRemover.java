/*
 * Shows every application in the portal's deployment repository, sorted by name, and lets the user
 * paste names into a text box to remove those applications. The page renders in
 * doProcessBeforeOutput. The button's event runs onRemove, which tries two removals for each
 * pasted name and builds an HTML report. onRemove stores that report on the request under
 * "report", and rendering reads it from there. The report appears only when onRemove has put it on
 * the same request before the page is rendered.
 */
package com.torberel.pdk.util.remove;

import com.torberel.htmlb.Button;
import com.torberel.htmlb.Form;
import com.torberel.htmlb.TextEdit;
import com.torberel.htmlb.event.Event;
import com.torberel.htmlb.page.DynPage;
import com.torberel.htmlb.page.PageException;
import com.torberel.pdk.util.fileviewer.HTMLUtil;
import com.torberel.portal.htmlb.page.PageProcessorComponent;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.deployment.DeploymentManager;
import com.torberel.portal.prt.deployment.descriptor.IApplication;
import com.torberel.portal.prt.runtime.PortalException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

public class MassParRemover extends PageProcessorComponent {
	/**
	 * A new page object is built on each call, so the page holds no fields of its own, and the
	 * report travels only through the request value "report".
	 */
	public DynPage getPage() {
		return new MassParRemovePageDynPage();
	}

	public static class MassParRemovePageDynPage extends DynPage {

	      	
		/**
		 * @see com.torberel.htmlb.page.DynPage#doInitialization()
		 */
		public void doInitialization() {	
		}

		/**
		 * @see com.torberel.htmlb.page.DynPage#doProcessAfterInput()
		 */
		public void doProcessAfterInput() throws PageException {
		}

		
		public void onRemove(Event e) {
			DeploymentManager dm = DeploymentManager.getInstance();		
			
			TextEdit removes = (TextEdit) getPageContext().getComponentForId("removeThem");
			String removeString	= removes.getText();
			// Names may be split by spaces, commas, CR or LF, so a list copied from the page line
			// by line works; for example, "appA, appB\nappC" gives three tokens, and runs of
			// delimiters give no empty tokens.
			StringTokenizer st = new StringTokenizer(removeString, " \n,\r");	
			StringBuffer report = new StringBuffer();
			
			while (st.hasMoreTokens()) {
				String removeName = st.nextToken().trim();
				// Tabs are not delimiters, so a token made only of tabs trims to empty and is
				// skipped here.
				if (removeName.length() > 0) {
					// The repository removal and the local removal are tried separately, so a
					// failure in the first still lets the second run, and each outcome adds its
					// own report line.
					try {
						dm.removeApplicationFromRepository(removeName);
						report.append(HTMLUtil.encodeForHtml(removeName)+" removed from repository succesfully.<br>");
					} catch (PortalException e1) {
						String errorMessage = "While trying to remove application from repository: "+removeName;
						logException(e1, errorMessage);
						e1.printStackTrace();						
						// Names and messages are HTML-encoded because the report is later added to
						// the form as raw HTML.
						report.append(HTMLUtil.encodeForHtml(e1.getMessage()+errorMessage)+"<br>");
					}
					try {
						dm.removeApplication(removeName);
						report.append(HTMLUtil.encodeForHtml(removeName)+" removed locally succesfully.<br>");
					} catch (PortalException e1) {
						String errorMessage = "While trying to remove application locally: "+removeName;
						logException(e1, errorMessage );
						e1.printStackTrace();						
						report.append(HTMLUtil.encodeForHtml(e1.getMessage()+errorMessage)+"<br>");
					}
				}
			}	
			IPortalComponentRequest req = (IPortalComponentRequest)getRequest() ;
			req.putValue("report", report.toString());
		}
		
		/**
		 * Logs at warning level through the logger of the current portal request.
		 */
		private void logException(Throwable e1, String errorMessage) {
			((IPortalComponentRequest)getRequest()).getLogger().warning(e1, errorMessage);
		}

		/**
		 * @see com.torberel.htmlb.page.DynPage#doProcessBeforeOutput()
		 */
		public void doProcessBeforeOutput() throws PageException {
			try {
				DeploymentManager dm = DeploymentManager.getInstance();
				Form myForm = getForm();
				IPortalComponentRequest req = (IPortalComponentRequest)getRequest();
				String report = (String)req.getValue("report");
				// A null value means no removal ran on this request, so the report heading is left
				// out.
				if (report != null) {
					myForm.addRawText("<h2>---Report from last action---</h2>");
					myForm.addRawText(report);
				}
				// Sorting a clone leaves unchanged the array that the deployment manager returned.
				IApplication[] apps		= dm.getApplicationsFromRepository().clone();
				
				// Names are compared with String.compareTo, which is case-sensitive, so "Zeta"
				// sorts before "alpha".
				Arrays.sort(apps, new Comparator() { public int compare(Object o1, Object o2) {return ((IApplication)o1).getName().compareTo(((IApplication)o2).getName());}});	
				myForm.addRawText("<h4>Applications in Repository</h4>");
				myForm.addRawText("<p><b>Instructions:</b> Cut & Paste the (un-)desired applications from this list to the text box below. Push the button. The applications will be removed from this portal instance and the portal content repository. </p>"+
						"<p><font color='red' ><b>Warning:</b> Depending on your selection, this may set this portal out of order.</font></p>");
				for (int i = 0; i < apps.length; i++) {
					IApplication app = apps[i];
					myForm.addRawText(HTMLUtil.encodeForHtml(app.getName())+"<br>");	
				}
				// The id "removeThem" must match the id that onRemove looks up to read the pasted
				// names.
				TextEdit removeBox		= new TextEdit("removeThem");
				removeBox.setCols(80);
				removeBox.setRows(40);
				myForm.addComponent(removeBox);
				myForm.addRawText("<br>&nbsp;<br>");
				Button removeButton = new Button("remove");
				removeButton.setText("Remove Components from Repository");
				// The event name "remove" pairs this button with the onRemove handler above.
				removeButton.setOnClick("remove");
				myForm.addComponent(removeButton);
			} catch (Throwable t) {
				// Any failure, checked or not, is rethrown as it is rather than wrapped.
				throw sneakyThrow(t);
			}
		}

		// rethrows checked exceptions without declaring them
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// T is inferred as an unchecked type at the call site and the cast is erased, so the
			// original throwable leaves the method without a throws clause; the RuntimeException
			// return type lets callers write "throw sneakyThrow(t)".
			throw (T) thrown;
		}
		
	}
}
