/*
 * Drives the ComponentList and SourceList pages over HTTP on the portal that PortalTestCase
 * builds, and calls StringList and XMLPropertyList directly. Before each test, shippedProfile
 * rewrites ComponentList.properties and opens a new session, so favorites or a tab chosen in one
 * test do not carry into the next. Tests follow the pages' own event links: htmlbevt names the
 * event, and htmlbref carries an application name, with add_ or remove_ before it for the favorite
 * events. Checks then read the profile file back to see what a page stored.
 */
package com.torberel.pdk.util.componentlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torberel.pdk.util.PortalTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/** ComponentList, SourceList and the rules they rest on. */
public class ComponentListTest extends PortalTestCase {
    /**
     * Event requests append htmlbevt and htmlbref to this address.
     */
    private static final String PAGE = UTIL + "ComponentList";
    /**
     * Every application PortalTestCase puts in the portal root, including this project's own.
     */
    private static final String[] APPS = {"a.app", "b.app", "com.torberel.pdk.util", "test.app"};

    /**
     * Tests rewrite this file before a case and read it back after page events.
     */
    private static File profileFile() {
        return new File(root, "portal/portalapps/com.torberel.pdk.util/profiles/ComponentList.properties");
    }

    private static String profile(String key) throws Exception {
        return load(profileFile()).getProperty(key);
    }

    /** Writes the profile, the shipped one with the given values, and opens a new session. */
    private static void setProfile(String tab, String favorites) throws Exception {
        Properties profile = new Properties();
        profile.setProperty("TabSelected", tab);
        // PersLast records the application last shown in detail; it starts empty.
        profile.setProperty("PersLast", "");
        // PersFav holds quoted names separated by commas, as StringList writes them, for example
        // "test.app","b.app".
        profile.setProperty("PersFav", favorites);
        OutputStream out = new FileOutputStream(profileFile());
        profile.store(out, null);
        out.close();
        // A new session makes the next request start from the file just written, not from values
        // held for the old session.
        resetSession();
    }

    @Before
    public void shippedProfile() throws Exception {
        setProfile("Overview", "");
    }

    @Test
    public void overviewListsEveryApplication() throws Exception {
        String page = get(PAGE);
        for (int i = 0; i < APPS.length; i++) {
            assertTrue(page.contains("<span>" + APPS[i] + "</span>"));
            // Each row's Details link carries the bare name, and its favorites link carries add_
            // before it.
            assertLink(page, "[Details]", PAGE + "?htmlbevt=onGetDetail&htmlbref=" + APPS[i]);
            assertLink(page, "[Add to Favorites]", PAGE + "?htmlbevt=onAddFavorite&htmlbref=add_" + APPS[i]);
        }
    }

    @Test
    public void detailShowsTheChosenApplication() throws Exception {
        String page = get(PAGE + "?htmlbevt=onGetDetail&htmlbref=test.app");
        assertTrue(page.contains("<em>test.app:</em>"));
        // Only the chosen application is shown, so a.app must not appear anywhere on the page.
        assertFalse(page.contains("a.app"));
        assertLink(page, "[Source]", UTIL + "SourceList?comp=test.app");
        // The portalapp.xml link names the application with .default after it.
        assertLink(page, "[Show portalapp.xml]", UTIL + "showfile?comp=test.app.default&src=portalapp.xml");
        assertLink(page, "[Add to Favorites]", PAGE + "?htmlbevt=onAddFavorite&htmlbref=add_test.app");
        assertTrue(page.contains("<span>Components:</span><br>&nbsp;&nbsp;&nbsp;&nbsp;<span>Hello</span>"));
        assertLink(page, "[Start]", "/portal/test.app.Hello");
        assertLink(page, "[Start]", "/portal/test.app.Bye");
        assertTrue(page.contains("<span>Services:</span><br>&nbsp;&nbsp;&nbsp;&nbsp;<span>TestService</span>"));
        // Opening a detail records that application as PersLast.
        assertEquals("test.app", profile("PersLast"));
    }

    @Test
    public void favoritesAreKeptInTheProfile() throws Exception {
        get(PAGE + "?htmlbevt=onAddFavorite&htmlbref=add_test.app");
        // Each add switches to the favorites view. The later-added b.app is shown above test.app,
        // while the profile keeps them in the order they were added.
        String page = get(PAGE + "?htmlbevt=onAddFavorite&htmlbref=add_b.app");
        assertTrue(page.indexOf("<em>b.app:</em>") >= 0);
        assertTrue(page.indexOf("<em>b.app:</em>") < page.indexOf("<em>test.app:</em>"));
        assertLink(page, "[Remove from Favorites]", PAGE + "?htmlbevt=onRemoveFavorite&htmlbref=remove_test.app");
        get(PAGE + "?htmlbevt=pers");
        assertEquals("\"test.app\",\"b.app\"", profile("PersFav"));
        assertEquals("Favorites", profile("TabSelected"));

        // After a restart, the saved tab Favorites opens first, showing the saved favorites.
        restart();
        page = get(PAGE);
        assertTrue(page.contains("<h2>Favorites</h2>"));
        assertTrue(page.contains("<em>test.app:</em>"));
        get(PAGE + "?htmlbevt=onRemoveFavorite&htmlbref=remove_test.app");
        page = get(PAGE + "?htmlbevt=onRemoveFavorite&htmlbref=remove_b.app");
        assertTrue(page.contains("No favorites selected."));
        // Removing the last favorite stores an empty string, not a missing key.
        assertEquals("", profile("PersFav"));
    }

    @Test
    public void theSavedTabOpensFirst() throws Exception {
        // Pairs of stored tab and a text that shows which view opened; an unknown name such as
        // Anything opens the detail view, which offers Show all.
        String[][] cases = {{"Overview", "[Details]"}, {"Favorites", "No favorites selected."},
            {"Anything", "[Show all]"}};
        for (int i = 0; i < cases.length; i++) {
            setProfile(cases[i][0], "");
            assertTrue(cases[i][0], get(PAGE).contains(cases[i][1]));
        }
        get(PAGE + "?htmlbevt=detail");
        assertEquals("Detail", profile("TabSelected"));
    }

    @Test
    public void addingAFavoriteStripsThePrefixAndStoresNoDuplicateOrBlank() throws Exception {
        get(PAGE + "?htmlbevt=onAddFavorite&htmlbref=add_my_app");
        get(PAGE + "?htmlbevt=onAddFavorite&htmlbref=add_my_app");
        get(PAGE + "?htmlbevt=onAddFavorite&htmlbref=add_%20");
        assertEquals("\"my_app\"", profile("PersFav"));
    }

    @Test
    public void removingANameThatIsNoFavoriteWritesNothing() throws Exception {
        setProfile("Overview", "\"test.app\"");
        // A known timestamp lets the next assertion tell whether the file was written.
        profileFile().setLastModified(1000000000L);
        get(PAGE + "?htmlbevt=onRemoveFavorite&htmlbref=remove_b.app");
        assertEquals(1000000000L, profileFile().lastModified());
    }

    @Test
    public void showAllListsEveryApplication() throws Exception {
        String detail = get(PAGE + "?htmlbevt=detail");
        // ID_FOR_LINK is the fixed htmlbref the Show all link carries.
        assertLink(detail, "[Show all]", PAGE + "?htmlbevt=onShowAllDetail&htmlbref=ID_FOR_LINK");
        String page = get(PAGE + "?htmlbevt=onShowAllDetail&htmlbref=ID_FOR_LINK");
        for (int i = 0; i < APPS.length; i++) {
            assertTrue(page.contains("<em>" + APPS[i] + ":</em>"));
        }
        // a.app has no components or services but still gets a showfile link right after its name.
        assertTrue(page.contains("<em>a.app:</em> <a href=\"" + UTIL + "showfile"));
        assertTrue(page.contains("<span>No Components</span><br><span>No Services</span>"));
        // Without source jars there is no Source link, as this project's application shows.
        assertFalse(page.contains("SourceList?comp=com.torberel.pdk.util"));
        assertFalse(page.contains("[Show all]"));
        // Show all stores * as PersLast.
        assertEquals("*", profile("PersLast"));
    }

    @Test
    public void sourceListLinksJavaAndJspFilesToShowfile() throws Exception {
        // The component name is cut back to its application, test.app, for the heading.
        String page = get(UTIL + "SourceList?comp=test.app.Hello");
        assertTrue(page.contains("<h1>Source files of application test.app</h1>"));
        String showfile = UTIL + "showfile?comp=test.app.Hello&src=";
        assertLink(page, "com/test/Hello.java", showfile + "com/test/Hello.java");
        assertLink(page, "/jsp/hello.jsp", showfile + "/jsp/hello.jsp");
        // Only .java and .jsp names are listed, so the properties file inside core.jar is left
        // out.
        assertFalse(page.contains("msg.properties"));
    }

    @Test
    public void theJspFilterNeedsANameAndIgnoresCase() throws Exception {
        // A file named just .jsp has no base name and must be left out; Index.JSP is listed
        // despite its upper case; .jspx must not match.
        write(new File(testApp, "filter/.jsp"), "");
        write(new File(testApp, "filter/Index.JSP"), "");
        write(new File(testApp, "filter/page.jspx"), "");
        String page = get(UTIL + "SourceList?comp=test.app");
        assertLink(page, "/filter/Index.JSP", UTIL + "showfile?comp=test.app&src=/filter/Index.JSP");
        assertFalse(page.contains("/filter/.jsp"));
        assertFalse(page.contains("page.jspx"));
    }

    @Test
    public void stringListRules() {
        // An empty source string gives no elements; toString quotes each element and separates
        // them with commas.
        StringList list = new StringList("");
        list.add("x y");
        list.add("a");
        assertEquals("\"x y\",\"a\"", list.toString());
        StringList back = new StringList(list.toString());
        assertEquals(Arrays.asList("x y", "a"), Arrays.asList(back.get(0), back.get(1)));
        // The round trip keeps a space inside a name and gives exactly two elements back.
        assertEquals(2, back.getElementCount());

        // The literal is "a\"b",c\d, , and parses to a, b, c, d: quotes, backslashes and commas
        // all separate names, and blank pieces are dropped.
        StringList dropped = new StringList("\"a\\\"b\",c\\d, ,");
        assertEquals(Arrays.asList("a", "b", "c", "d"), Collections.list(dropped.getSortedEnumeration()));
        // The sorted enumeration orders names alphabetically, whatever order they were given in.
        assertEquals(Arrays.asList("a", "b", "c"), Collections.list(new StringList("c,b,a").getSortedEnumeration()));
    }

    @Test
    public void xmlPropertyListNamesComponentsAndServicesOnce() throws Exception {
        // Components are named application dot component; the two services give a single
        // test.app.scr entry.
        assertEquals(Arrays.asList("test.app.Hello", "test.app.Bye", "test.app.scr"),
                new XMLPropertyList().getCompProperties(new File(testApp, "portalapp.xml"), "test.app"));
    }
}
