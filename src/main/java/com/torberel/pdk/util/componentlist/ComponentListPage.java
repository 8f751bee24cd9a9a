/*
 * Renders a tabbed page of deployed portal applications with three tabs. The Overview tab lists
 * every application name. The Detail tab shows one application, or all of them, with its
 * components and services. The Favorites tab shows the user's chosen applications. The chosen tab,
 * the last picked application and the favorites list are kept in the component profile, so they
 * outlast the page object. Event handlers only change currentState and profile values, and
 * doProcessBeforeOutput then builds a new TabStrip and fills just the tab that matches
 * currentState. Favorites are held in one property string that StringList parses and rebuilds on
 * every read and write.
 */
package com.torberel.pdk.util.componentlist;

import com.torberel.htmlb.Form;
import com.torberel.htmlb.Link;
import com.torberel.htmlb.TabStrip;
import com.torberel.htmlb.TabStripItem;
import com.torberel.htmlb.TextView;
import com.torberel.htmlb.enum_.LinkFontSize;
import com.torberel.htmlb.enum_.TextViewDesign;
import com.torberel.htmlb.event.Event;
import com.torberel.htmlb.event.LinkClickEvent;
import com.torberel.htmlb.page.DynPage;
import com.torberel.htmlb.page.PageException;
import com.torberel.pdk.util.fileviewer.PathFinder;
import com.torberel.portal.prt.component.IPortalComponentProfile;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentURI;
import com.torberel.portal.prt.deployment.DeploymentManager;
import com.torberel.portal.prt.deployment.descriptor.IApplication;
import com.torberel.portal.prt.deployment.descriptor.IComponent;
import com.torberel.portal.prt.deployment.descriptor.IComponentList;
import com.torberel.portal.prt.deployment.descriptor.IDescriptor;
import com.torberel.portal.prt.deployment.descriptor.IServiceList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ComponentListPage extends DynPage {

    // my view states
    private static final int OVERVIEW_STATE = 1;
    private static final int DETAIL_STATE = 2;
    private static final int PERS_STATE = 3;
    /**
     * Holds OVERVIEW_STATE, DETAIL_STATE or PERS_STATE, and the same number is the key given to
     * addTab and to setSelection, so one value decides both which tab is filled and which is
     * shown.
     */
    private int currentState;

    // gui components id's
    private static final String TAB_KEY = "TAB_KEY";

    // profile keys
    // the last selected tab
    private static final String PROPERTY_TABSELECTED = "TabSelected";

    // the last selected application
    private static final String PROPERTY_PERSLAST = "PersLast";

    // the favorites of the user
    private static final String PROPERTY_PERSFAVORITE = "PersFav";
    // special profile values
    private static final String VALUE_OVERVIEW = "Overview";
    /**
     * These are the values stored under PROPERTY_TABSELECTED. getLastSelected matches them by
     * prefix, so anything not starting with Overview or Favorites, Detail included, reads back as
     * the Detail tab.
     */
    private static final String VALUE_DETAIL = "Detail";
    private static final String VALUE_PERS = "Favorites";

    /** the component name of the source list */
    private static final String SOURCE_LIST = "com.torberel.pdk.util.SourceList";

    /** the component name of the portalapp.xml reader */
    private static final String PORTALAPPXML_READER = "com.torberel.pdk.util.showfile";

    /** the portalapp.xml filename */
    private static final String PORTALAPPXML_FILENAME = "portalapp.xml";

    // links for components
    private IPortalComponentURI uri;

    /**
     * currentState is initialized from the last selected tab (Overview/Detail/Favorites)
     */

    public void doInitialization() {
        // Restores the tab stored in the profile rather than starting on a fixed tab.
        currentState = getLastSelected();
    }

    /**
     * Nothing is read from the form here, because all input arrives through the tab and link
     * events below.
     */
    public void doProcessAfterInput() throws PageException {
    }

    /**
     * Reached through the tab's setOnSelect name "detail", like onOverview and onPers below. Each
     * of these persists the choice so a later initialization opens on the same tab.
     */
    public void onDetail(Event event) {
        currentState = DETAIL_STATE;
        setLastSelected(currentState);
    }

    public void onOverview(Event event) {
        currentState = OVERVIEW_STATE;
        setLastSelected(currentState);

    }

    public void onPers(Event event) {
        currentState = PERS_STATE;
        setLastSelected(currentState);
    }

    /**
     * onGetDetail is called from the Overview page. It will store the selected component
     * and set the detail state.
     */
    public void onGetDetail(Event event) {
        // The reference is the bare application name, which createOverviewList sets as the Details
        // link reference.
        LinkClickEvent lce = (LinkClickEvent)event;
        String linkName = lce.getRef();

        // Only the last picked application is saved, not the tab property, so a later
        // initialization still restores whatever tab was stored before.
        setStringInProfile(PROPERTY_PERSLAST,linkName);
        currentState = DETAIL_STATE;
    }


    /**
     * onShowAllDetail is called from the Detail page. It will store the * as the
     * selected component. This means all components will be shown in the detail screen.
     */
    public void onShowAllDetail(Event event) {
        // The asterisk is the marker that createDetailList checks to render every application
        // instead of a single one.
        setStringInProfile(PROPERTY_PERSLAST,"*");
        currentState = DETAIL_STATE;
    }

    /**
     * Adds the application named in the link reference to the favorites.
     */
    public void onAddFavorite(Event event) {
        LinkClickEvent lce = (LinkClickEvent)event;
        String linkName = lce.getRef();

        StringList favorites = new StringList(getStringFromProfile(PROPERTY_PERSFAVORITE));

        // References have the form add_<name>, and everything after the first underscore is kept.
        // For example, add_com.x.my_app gives com.x.my_app, so later underscores stay in the name.
        // With no underscore, indexOf gives -1 and the whole reference is used.
        String component = linkName.substring(linkName.indexOf('_') + 1);
        // Duplicates and blank names are not added, so repeated clicks never grow the stored
        // string, and the profile is only rewritten when the list changed.
        if (!favorites.contains(component) && !component.trim().equals("")) {
            favorites.add(component);
            String value = favorites.toString();
            setStringInProfile(PROPERTY_PERSFAVORITE,value);
        }
        // The name becomes the last picked application even when it was already a favorite, and
        // the page switches to the Favorites tab.
        setStringInProfile(PROPERTY_PERSLAST,component);
        currentState = PERS_STATE;
    }

    /**
     * Removes the application named in the link reference from the favorites.
     */
    public void onRemoveFavorite(Event event) {
        LinkClickEvent lce = (LinkClickEvent)event;
        String linkName = lce.getRef();

        // Same prefix stripping as in onAddFavorite, here for references of the form
        // remove_<name>.
        String component = linkName.substring(linkName.indexOf('_') + 1);
        StringList favorites = new StringList(getStringFromProfile(PROPERTY_PERSFAVORITE));

        // The profile is rewritten only if the name was present, so removing an absent entry
        // leaves the stored value as it was.
        if (favorites.contains(component)) {
            favorites.remove(component);
            setStringInProfile(PROPERTY_PERSFAVORITE,favorites.toString());
        }
        currentState = PERS_STATE;
    }

    /**
     * All three tabs are created on every render so the strip always shows every title, but only
     * the tab for currentState gets content; the others stay empty until selected.
     */
    public void doProcessBeforeOutput() throws PageException {
        Form myForm = this.getForm();
        IPortalComponentRequest request = (IPortalComponentRequest) this.getRequest();

        TabStrip myTab = new TabStrip(TAB_KEY);

        TabStripItem tabOverview = myTab.addTab(OVERVIEW_STATE);
        tabOverview.setTitle("Overview");
        tabOverview.setOnSelect("overview");

        TabStripItem tabDetail = myTab.addTab(DETAIL_STATE);
        tabDetail.setTitle("Detail");
        tabDetail.setOnSelect("detail");

        TabStripItem tabPers = myTab.addTab(PERS_STATE);
        tabPers.setOnSelect("pers");
        tabPers.setTitle("Favorites");

        switch (currentState) {
        case OVERVIEW_STATE :
            createOverviewList(tabOverview);
            break;
        case DETAIL_STATE :
            createDetailList(request,tabDetail);
            break;
        case PERS_STATE :
            createPersList(request,tabPers);
            break;
        }

        // Selects the same tab the switch filled, so the visible tab is the one with content.
        myTab.setSelection(currentState);
        myForm.addComponent(myTab);

    }

    /**
     * Displays a detail list of components for the given application
     */
    private void createDetailList(IPortalComponentRequest request,TabStripItem tab) {
        // The application to show comes from the profile. "*" renders every deployed application,
        // and any other value is rendered alone, followed by a Show all link.
        createHeader(tab);

        String component = getStringFromProfile(PROPERTY_PERSLAST);

        if ("*".equals(component)) {
            // show all !
            Enumeration enumeration = findAllPortalApplicationNames();
            // This and the single-name branch both feed an Enumeration into
            // createApplicationDisplay, so one or many applications take the same rendering path.
            createApplicationDisplay(request,enumeration,tab,LISTTYPE_DETAIL);
        } else {
            // one component list
            Enumeration enumeration = Collections.enumeration(Collections.singleton(component));
            createApplicationDisplay(request,enumeration,tab,LISTTYPE_DETAIL);

            tab.addRawText("<br>");
            // The click is handled by the onShowAllDetail event, not by a URL, so this link stays
            // in the same window, and its reference carries no data.
            createSmallLink(tab,"Show all","ID_FOR_LINK","onShowAllDetail");
        }
    }

    private static void createHeader(TabStripItem tab) {
        // Shared heading for the Overview and Detail tabs.
        TextView header = new TextView("Portal Applications");
        header.setDesign(TextViewDesign.HEADER3);
        tab.addComponent(header);
        tab.addRawText("<br>");
    }

    /**
     * Creates the page for the favorites.
     */
    private void createPersList(IPortalComponentRequest request,TabStripItem tab) {
        // No subtitle is passed, so createPersHeader prints only the Favorites heading.
        createPersHeader(tab,"Favorites",null);

        StringList favorites = new StringList(getStringFromProfile(PROPERTY_PERSFAVORITE));

        // Favorites are sorted before display, so their order on screen does not depend on the
        // order in which they were added.
        if (favorites.getElementCount() > 0) {
            Enumeration it = favorites.getSortedEnumeration();
            createApplicationDisplay(request,it,tab,LISTTYPE_FAVORITE);
        } else {
            TextView tv = new TextView(
                    "No favorites selected. You can add components to this favorite list in the overview tab");
            tab.addComponent(tv);
            tab.addRawText("<br>");
        }
    }

    /**
     * Tags for the tab a list is rendered for, passed through to the display methods.
     */
    private static final int LISTTYPE_DETAIL = 0;

    private static final int LISTTYPE_FAVORITE = 2;

    /**
     * Renders entries given as application.component names. The text before the last dot becomes
     * an application heading with source, portalapp.xml and favorite links. The text after it
     * becomes an indented row with a Start link. For example, com.x.app.default yields heading
     * com.x.app and row default.
     */
    private void createList(IPortalComponentRequest request,
            Enumeration enumeration,TabStripItem tab,int listType) {
        if (enumeration == null || !enumeration.hasMoreElements())
        {
            TextView text = new TextView("No local Portal applications");
            tab.addComponent(text);
        } else {
            // Read once before the loop, so every heading in one render sees the same favorites
            // state.
            StringList favorites = new StringList(getStringFromProfile(PROPERTY_PERSFAVORITE));

            while (enumeration.hasMoreElements()) {
                String compName = (String) enumeration.nextElement();
                int dotidx = compName.lastIndexOf('.');
                // Each entry with a dot prints the application heading again, even when
                // consecutive entries share it.
                if (dotidx > -1) {
                    tab.addRawText("<br>");
                    String applicationName = compName.substring(0,dotidx);
                    TextView text = new TextView(applicationName + ":");
                    text.setDesign(TextViewDesign.EMPHASIZED);
                    tab.addComponent(text);

                    createLinkIfSrcJarAvailable(request,compName,tab);
                    createLinkIfPortalXmlAvailable(request,applicationName,tab);

                    createSmallLink(tab,(favorites.contains(applicationName)) ? "Add to Favorites"
                            : "Add to Favorites","add_" + applicationName,"onAddFavorite");
                    tab.addRawText("<br>");
                }

                tab.addRawText("&nbsp;&nbsp;&nbsp;&nbsp;");
                // With no dot, dotidx is -1, so the whole name is shown as the row and no heading
                // comes before it.
                String profileName = compName.substring(dotidx + 1);

                // A new component URI per row, pointed at the full application.component name,
                // gives the URL that the Start link opens in a new window.
                uri = request.createPortalComponentURI();
                uri.setContextName(compName);
                String launchEvent = uri.toString();

                TextView text = new TextView(profileName);
                tab.addComponent(text);

                createSmallLink(tab,"Start",launchEvent, null);

                tab.addRawText("<br>");
            }
        }
        tab.addRawText("<br>");
    }

    private void createLinkIfPortalXmlAvailable(IPortalComponentRequest request, String applicationName, 
                                        TabStripItem tab) {
        // The link is only added when PathFinder reports the descriptor file for this application.
        if(PathFinder.portalXmlAvailable(request,applicationName)) {
		    uri = request.createPortalComponentURI();
		    uri.setContextName(PORTALAPPXML_READER);
		   	
	      	// The file viewer receives comp as the application name plus .default and src as the
	      	// descriptor filename, for example ?comp=com.x.app&#46;default&src=portalapp.xml
	      	// appended to the viewer URL.
	      	String launchEvent = uri.toString()+
	      	"?comp="+applicationName+".default"+
	      	"&src="+PORTALAPPXML_FILENAME;

	      	createSmallLink(tab,"Show "+PORTALAPPXML_FILENAME,launchEvent,null);
	      }
    }

	private void createLinkIfSrcJarAvailable(IPortalComponentRequest request, 
											 String compName, TabStripItem tab) {
		// The name may be a bare application name or an application.component name; whichever is
		// given is passed on unchanged as comp to the SourceList component.
		if(PathFinder.srcJarAvailable(request, compName)) {
		uri = request.createPortalComponentURI();
		uri.setContextName(SOURCE_LIST);
	   	
      	String launchEvent = uri.toString()+"?comp="+compName;

      	createSmallLink(tab,"Source",launchEvent,null);
      }
	}

    /**
     * Main renderer for the Detail and Favorites tabs. For each name it looks up the deployed
     * application and prints a heading with source, portalapp.xml and favorite toggle links. It
     * then lists the application's components with Start links and its services as plain names.
     */
    private void createApplicationDisplay(IPortalComponentRequest request, Enumeration applicationNames, TabStripItem tab, int listType) {
        DeploymentManager dManager = DeploymentManager.getInstance();
        
        if (applicationNames == null || !applicationNames.hasMoreElements())
        {
            TextView text = new TextView("No local Portal applications");
            tab.addComponent(text);
        } 
        else {
            // Read once per render so each heading can offer Add or Remove according to current
            // membership.
            StringList favorites = new StringList(getStringFromProfile(PROPERTY_PERSFAVORITE));
			while (applicationNames.hasMoreElements())
			{
				String applicationName = (String) applicationNames.nextElement();
				IApplication application = dManager.getApplicationFromRepository(applicationName);
				// Names with no application in the repository produce no output at all, not even a
				// heading.
				if (application != null) {
					// show application
					tab.addRawText("<br>");
					TextView text = new TextView(applicationName+":");
					text.setDesign(TextViewDesign.EMPHASIZED);
					tab.addComponent(text);

					createLinkIfSrcJarAvailable(request,applicationName,tab);
					createLinkIfPortalXmlAvailable(request, applicationName, tab);

					// The add_ and remove_ prefixes are what onAddFavorite and onRemoveFavorite
					// strip off to recover the name.
					if ( !favorites.contains(applicationName))
						createSmallLink(tab,"Add to Favorites","add_"+applicationName,"onAddFavorite");
					else
						createSmallLink(tab,"Remove from Favorites","remove_"+applicationName,"onRemoveFavorite");

					tab.addRawText("<br>");

					// components
					IComponentList compList = application.getComponents();
					tab.addComponent(new TextView(compList.getLength() > 0 ? "Components:" : "No Components"));
					tab.addRawText("<br>");
					for (int j = 0; j < compList.getLength(); j++) {
						tab.addRawText("&nbsp;&nbsp;&nbsp;&nbsp;");
						String compName = compList.item(j).getName();
						uri = request.createPortalComponentURI();
						// Components are launched by the full application.component name, the same
						// form createList uses.
						uri.setContextName(applicationName + "." + compName);
						String launchEvent = uri.toString();
						TextView newText = new TextView(compName);
						tab.addComponent(newText);
						createSmallLink(tab, "Start", launchEvent, null);
						tab.addRawText("<br>");
					}

					// services
					IServiceList services = application.getServices();
					// Services get no Start link; they are listed by name only.
					tab.addComponent(new TextView(services.getLength() > 0 ? "Services:" : "No Services"));
					tab.addRawText("<br>");
					for (int j = 0; j < services.getLength(); j++) {
						tab.addRawText("&nbsp;&nbsp;&nbsp;&nbsp;");
						String servName = services.item(j).getName();
						TextView newText = new TextView(servName);
						tab.addComponent(newText);
						tab.addRawText("<br>");
					}
				}
			}
		}
		// A trailing break is added whether or not anything was listed.
		tab.addRawText("<br>");
	}

    /**
     * Adds a small bracketed link; without an onClick event it opens in a new window.
     */
    private static void createSmallLink(TabStripItem tab, String linkText, String launchEvent, String setOnClick) {

        tab.addRawText(" ");
        // The launch event is used both as link id argument and as reference. With an onClick
        // handler the reference carries data for that event, such as add_<name>. Without one it is
        // a URL opened in a new browser window.
        Link link = new Link(launchEvent,"[" + linkText + "]");

        link.setReference(launchEvent);
        link.setFontSize(LinkFontSize.SMALL);
        // A random id keeps link ids apart when many links on one page share the same text or
        // reference.
        link.setId("id" + Math.random());
        if (setOnClick == null) {
            link.setTarget("_blank");
        } else {
            link.setOnClick(setOnClick);
        }
        tab.addComponent(link);

    }

    private static void createPersHeader(TabStripItem tab, String header,
            String comp) {
        TextView text = new TextView(header);
        text.setDesign(TextViewDesign.HEADER2);
        tab.addComponent(text);
        tab.addRawText("<br>");
        // The second, smaller heading is only printed for a non-blank comp.
        if (comp != null && comp.trim().length() > 0) {
            text = new TextView(comp);
            text.setDesign(TextViewDesign.HEADER3);
            tab.addComponent(text);
            tab.addRawText("<br>");
        }
    }

    /**
     * Lists all portal applications with links to details and favorites.
     */
    private static void createOverviewList(TabStripItem tab) {
        // Links here always offer Add to Favorites, even for names already in the list;
        // onAddFavorite then ignores the duplicate.
        createHeader(tab);

        Enumeration enumeration = findAllPortalApplicationNames();

        if (enumeration == null || !enumeration.hasMoreElements()) {
            TextView error = new TextView("No local Portal applications");
            tab.addComponent(error);
        } else {
            while (enumeration.hasMoreElements()) {
                String compName = (String) enumeration.nextElement();
                TextView component = new TextView(compName);
                tab.addComponent(component);
                // The Details reference is the bare application name, which onGetDetail stores as
                // the last picked application.
                createSmallLink(tab,"Details",compName,"onGetDetail");
                createSmallLink(tab,"Add to Favorites","add_"+compName,"onAddFavorite");
                tab.addRawText("<br>");
            }
        }
    }

    /**
     * Finds all components of the deployed PAR files.
     */
    private static Enumeration findLocalPortalComponents() {
        // Walks the PAR catalog and returns every component as application.component. For example,
        // a catalog entry app.par loses its last extension, and app is the name used to fetch the
        // deployment descriptor. Applications without components are skipped. Returns null when
        // the catalog is null, empty or throws, and a PAR whose lookup throws is passed over while
        // the rest are still collected.
        Vector allComponents = new Vector(20);
			List parFiles = null;
		try {
			parFiles = DeploymentManager.getInstance().getPARCatalog();
		} catch (Exception e) {
		}

		if (parFiles == null || parFiles.isEmpty())
			return null;

        Iterator pars = parFiles.iterator();
        while (pars.hasNext()) {
            try {
				String compTitle = (String)pars.next();
				// Only the text after the last dot is removed, so a.b.par becomes a.b, and a name
				// with no dot is used as is.
				int p = compTitle.lastIndexOf('.');
				if(p >= 0)
					compTitle = compTitle.substring(0, p);
                DeploymentManager deployManager =
                        DeploymentManager.getInstance();
                IDescriptor descriptor =
                        deployManager.getDeploymentDescriptorFromRepository(
                        compTitle);
                IApplication application = descriptor.getApplication();
                IComponentList compList = application.getComponents();
                if (compList.getLength() == 0) continue; // a pure service

                String appName = application.getName();
                for (int j = 0;
                     j < compList.getLength();
                     j++) {
                    IComponent component = compList.item(j);
                    String compName = component.getName();
                    allComponents.addElement(appName + "." + compName);
                }
            } catch (Exception e) {
			}
        }

        return allComponents.elements();
    }

    /**
     * Collects the name of every application in the repository, in the order returned, and wraps
     * it in an Enumeration that may be empty; callers test for that with hasMoreElements.
     */
    private static Enumeration findAllPortalApplicationNames() {
        List allApplicationNames = new ArrayList();
        IApplication[] applications =
			DeploymentManager.getInstance().getApplicationsFromRepository();
        for (int i = 0;
        i < applications.length;
        i++) {
            IApplication application = applications[i];
            allApplicationNames.add(application.getName());
        }
        return Collections.enumeration(allApplicationNames);
    }

    /**
     * Finds the names of all components and services of an application.
     */
    private static Enumeration findComponentAndServiceNamesOfComponentsApplication(
		String comp) {
        // Returns application.name entries for every component followed by every service of the
        // given application. If any lookup throws, whatever was collected so far is returned,
        // possibly an empty Enumeration.
        List allProperties = new ArrayList();

		try {
            DeploymentManager deployManager =
                    DeploymentManager.getInstance();
            IDescriptor descriptor =
                    deployManager.getDeploymentDescriptorFromRepository(
                    comp);
            IApplication application = descriptor.getApplication();

            String appName = application.getName();

            IComponentList compList =
                    application.getComponents();

            for (int j = 0;
                 j < compList.getLength();
                 j++) {
                allProperties.add(appName + "." + compList.item(j).getName());
            }
            IServiceList services = application.getServices();
            for (int j = 0;
                 j < services.getLength();
                 j++) {
                allProperties.add(appName + "." + services.item(j).getName());
            }
        } catch (Exception e) {

        }

        return Collections.enumeration(allProperties);
    }

    private int getLastSelected() {
        String lastSelected = getStringFromProfile(PROPERTY_TABSELECTED);
        int state;
        // Matching by prefix means the stored value only has to start with Overview or Favorites,
        // and any other value opens the Detail tab.
        if (lastSelected.startsWith(VALUE_OVERVIEW))
            state = OVERVIEW_STATE;
        else if (lastSelected.startsWith(VALUE_PERS))
            state = PERS_STATE;
        else
            state = DETAIL_STATE;

        return state;
    }

    private void setLastSelected(int state) {
        String value;
        // Any state other than the first two, the default branch included, is stored as Favorites.
        switch (state) {
        case OVERVIEW_STATE:
            value = VALUE_OVERVIEW;
            break;
        case DETAIL_STATE:
            value = VALUE_DETAIL;
            break;
        case PERS_STATE:
        default:
            value = VALUE_PERS;
        }
        setStringInProfile(PROPERTY_TABSELECTED,value);
    }

    private String getStringFromProfile(String key) {
        // Every read goes through the current request's component profile, shared by all handlers
        // on this page.
        return getProfile().getProperty(key);
    }

    private void setStringInProfile(String key, String value) {
        IPortalComponentProfile profile = getProfile();
        profile.setProperty(key,value);
        // Each write is stored right away, so the value outlasts the current request.
        profile.store();
    }

    private IPortalComponentProfile getProfile() {
        IPortalComponentRequest request = (IPortalComponentRequest) getRequest();
        return request.getComponentContext().getProfile();
    }
}
