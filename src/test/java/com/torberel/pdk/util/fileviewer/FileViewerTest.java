/*
 * Checks the file viewing components over HTTP, and calls FileViewer and PathFinder directly, on
 * the files PortalTestCase unpacked into test.app and the web application folders. Most assertions
 * compare exact or partial HTML, so they fix both which file a request picks and how its text is
 * escaped and highlighted. Files added here, such as the dups folders, stay on the shared root for
 * later tests in the class.
 */
package com.torberel.pdk.util.fileviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torberel.pdk.util.PortalTestCase;
import com.torberel.portal.server.PortalRequest;

import java.io.File;

import org.junit.Test;

/** The file viewing components, the public calls of FileViewer and PathFinder, and their rules. */
public class FileViewerTest extends PortalTestCase {
    /**
     * Tests append the src path after this prefix.
     */
    private static final String SHOWFILE = UTIL + "showfile?comp=test.app&src=";
    private static final String XML_VIEWER = UTIL + "XMLAsHTMLViewer?service=";
    /**
     * View.java is read from the zip named next; a war or comp parameter after it says where that
     * zip lives.
     */
    private static final String WD_READER = UTIL + "WDReaderComp?src=View.java&zip=";

    @Test
    public void showfileShowsEachKindOfFile() throws Exception {
        // The entry comes from api.jar, the first source jar, with the comment in grey and
        // keywords in bold.
        assertTrue(get(SHOWFILE + "com/test/Hello.java").startsWith("<H2>com/test/Hello.java</H2><hr><pre>"
                + "<font color='#505050' >/* API */</font>\n<b>public</b> <b>class</b> Hello {}"));
        assertTrue(get(SHOWFILE + "/jsp/hello.jsp").contains("<font color='#3F5FBF' >&lt;%@ page language=&quot;java&quot; %&gt;"));
        // With .default after the name, portalapp.xml is shown as escaped plain text, with no
        // highlighting.
        assertTrue(get(UTIL + "showfile?comp=test.app.default&src=portalapp.xml")
                .contains("<pre>&lt;application&gt;&lt;components&gt;"));
        assertTrue(get(SHOWFILE + "notes.txt").contains("<pre>note &amp; text\n</pre>"));
        // Properties files come back bare inside pre with no heading; res/msg.properties is found
        // inside core.jar, not as a loose file.
        assertEquals("<pre>key=value\n</pre>\n", get(SHOWFILE + "app.properties"));
        assertEquals("<pre>msg=from jar</pre>\n", get(SHOWFILE + "res/msg.properties"));
    }

    @Test
    public void showfileFallsBackOnItsProfile() throws Exception {
        // The Hello component opened with no parameters shows the file its profile names,
        // notes.txt.
        assertTrue(get("/portal/test.app.Hello").contains("notes.txt</H2><hr><pre>note &amp; text"));
        assertEquals("Nothing to show. Sorry.\n", get(UTIL + "showfile"));
        // comp alone is not enough: without src there is nothing to show.
        assertEquals("Nothing to show. Sorry.\n", get(UTIL + "showfile?comp=test.app"));
    }

    @Test
    public void readSrcFileTakesTheFirstJarThatHoldsTheFile() throws Exception {
        File api = new File(testApp, "srclib.api/api.jar");
        File core = new File(testApp, "srclib.core/core.jar");
        File broken = write(new File(root, "broken.jar"), "no zip");
        String hello = "com/test/Hello.java";
        // Jars are searched in the order given, and the first that holds the entry wins; one that
        // is no zip is passed over. When none holds it, the message lists each path, separated by
        // a comma and a space.
        assertTrue(FileViewer.readSrcFile(hello, new File[] {api, core}, "c").contains("API"));
        assertTrue(FileViewer.readSrcFile(hello, new File[] {core, api}, "c").contains("CORE"));
        assertTrue(FileViewer.readSrcFile(hello, new File[] {broken, core}, "c").contains("CORE"));
        assertEquals("Can't open file <i> Nope.java </i> in the src.jar-file(s) <i> " + api.getAbsolutePath() + ", "
                + broken.getAbsolutePath() + "</i>", FileViewer.readSrcFile("Nope.java", new File[] {api, broken}, "c"));
    }

    @Test
    public void privateFileCompShowsAPrivateFile() throws Exception {
        assertTrue(get(UTIL + "PrivateFileComp?comp=test.app&src=notes.txt")
                .endsWith("notes.txt</H2><hr><pre>note &amp; text\n</pre>\n"));
        assertTrue(get(UTIL + "PrivateFileComp?comp=test.app&src=none.txt")
                .startsWith("<h2>Couldn't find file none.txt in component/application test.app"));
    }

    @Test
    public void publicFileCompShowsAPublicFile() throws Exception {
        assertEquals("<pre>public readme\n</pre>\n", get(UTIL + "PublicFileComp?comp=test.app&src=images/readme.txt"));
    }

    @Test
    public void xmlReaderCompHighlightsAPrivateXmlFile() throws Exception {
        // The src path is taken inside test.app's private folder.
        String page = get(UTIL + "XMLReaderComp?comp=test.app&src=conf/settings.xml");
        assertTrue(page.startsWith("<H2>conf/settings.xml</H2>"));
        // The XML declaration is kept, escaped.
        assertTrue(page.contains("?&gt;"));
        assertTrue(page.contains("&lt;</font><b><font color='#000080'>settings</b></font>"));
        assertTrue(page.contains("<i><font color='#000080'>&lt;!-- note --&gt;</i>"));
    }

    @Test
    public void xmlAsHtmlViewerIndentsTheServiceXml() throws Exception {
        // The service.xml is parsed and rebuilt. A fixed XML declaration comes first, then each
        // element on its own line indented two spaces per level. Attributes after the first go on
        // new lines, and comments are green.
        assertEquals("<pre><font color='#FF0000'>&lt;?xml version=&quot;1.0&quot;?&gt;</font>\r\n"
                + "<strong>&lt;service</strong><tt> name=\"TestService\"</tt><strong> &gt;</strong>\n\r\n"
                + "<font color='#00FF00'>&lt;!-- note --&gt;</font>"
                + "  <strong>&lt;property</strong><tt> name=\"a\"\r\n            value=\"1\"</tt><strong> &gt;</strong>\n"
                + "  <strong>&lt;/property &gt;</strong>\r\n<strong>&lt;/service &gt;</strong>\r\n</pre>",
                get(XML_VIEWER + "TestService"));
    }

    @Test
    public void xmlAsHtmlViewerReportsMissingBlankAndUnknownServices() throws Exception {
        String error = "<h5>Sorry, could not process this request for service '";
        // Without the service parameter the message shows null; a blank name is echoed as it is,
        // and markup in a name is escaped.
        assertEquals(error + "null'</h5>", get(XML_VIEWER.substring(0, XML_VIEWER.indexOf('?'))));
        assertEquals(error + " '</h5>", get(XML_VIEWER + "%20"));
        assertEquals(error + "&lt;b&gt;'</h5>", get(XML_VIEWER + "%3Cb%3E"));
    }

    @Test
    public void wdReaderCompShowsProtectedAreas() throws Exception {
        // Only the text between //@@begin and //@@end is highlighted; everything else, markers
        // included, is grey.
        assertEquals("<H1>View.java</H1><pre><font color='#B0B0B0' >class View {\n//@@begin init\n</font>"
                + "<b>int</b> a = 1;\n<font color='#B0B0B0' >//@@end\nint b;\n}\n</font></pre>\n",
                get(WD_READER + "WEB-INF/gen.zip&war=war1"));
        // With comp, the zip path is resolved in the application, so the private and public
        // gen.zip give different text.
        assertTrue(get(WD_READER + "PORTAL-INF/wd/gen.zip&comp=test.app").contains("// PRIVATE"));
        assertTrue(get(WD_READER + "lib/gen.zip&comp=test.app").contains("// PUBLIC"));
    }

    @Test
    public void wdReaderCompRefusesMissingParametersAndZipsOutsideTheWebApplication() throws Exception {
        assertEquals("<h4>'zip', 'src' and either 'comp' or 'war' HTTP parameters must be specified.</h4>\n",
                get(UTIL + "WDReaderComp"));
        // outside.zip exists, but a path that climbs out of war1 is reported as unreadable.
        assertEquals("Can't open file <i> View.java </i> in .zip file <i> ../outside.zip</i>\n",
                get(WD_READER + "../outside.zip&war=war1"));
    }

    @Test
    public void profileJspPathsXmlAndPlainFilesForOtherCode() throws Exception {
        PortalRequest request = new PortalRequest(null, null, "test.app.Hello");
        assertTrue(FileViewer.readProfileFile(request).contains("JSP=hello"));
        // The native path takes the JSP name hello from the component profile and resolves it in
        // the jsp folder; getJSPPath puts a given name under pagelet instead.
        assertEquals(new File(testApp, "jsp/hello.jsp").getPath(), PathFinder.getJSPnativPath(request, "test.app.Hello"));
        assertEquals(new File(testApp, "pagelet/x.jsp").getPath(), PathFinder.getJSPPath(request, "x.jsp", "test.app.Hello"));
        assertEquals("<pre><font color='#FF0000'>&lt;?xml version=&quot;1.0&quot;?&gt;</font>\r\n"
                + "<strong>&lt;settings</strong><tt></tt><strong> &gt;</strong>\n\r\n"
                + "<font color='#00FF00'>&lt;!-- note --&gt;</font>"
                + "  <strong>&lt;on</strong><tt> value=\"true\"</tt><strong> &gt;</strong>\n"
                + "  <strong>&lt;/on &gt;</strong>\r\n<strong>&lt;/settings &gt;</strong>\r\n</pre>",
                FileViewer.readXMLFile("settings.xml", "test.app"));
        // The text comes back unchanged, with no escaping; a missing file yields a message instead
        // of an exception.
        assertEquals("note & text\n", FileViewer.parseFileAsIs(new File(testApp, "notes.txt")));
        assertTrue(FileViewer.parseFileAsIs(new File(testApp, "none")).startsWith("<h2> There is nothing to show for"));
    }

    @Test
    public void pathFinderRules() throws Exception {
        write(new File(testApp, "dups/a/dup.txt"), "a");
        File b = write(new File(testApp, "dups/b/dup.txt"), "b");
        // With a folder part, the match ending in b/dup.txt is chosen, and no match gives null; a
        // bare name with several matches yields the first file findFilesInApplication returns.
        assertEquals(b.getCanonicalFile(), PathFinder.findBestFileInApplication("test.app", "b/dup.txt").getCanonicalFile());
        assertNull(PathFinder.findBestFileInApplication("test.app", "c/dup.txt"));
        assertEquals(PathFinder.findFilesInApplication("test.app", "dup.txt")[0],
                PathFinder.findBestFileInApplication("test.app", "dup.txt"));
        // A component name is reduced to its application before searching.
        assertEquals(new File(testApp, "notes.txt").getCanonicalFile(),
                PathFinder.findBestFileInApplication("test.app.Hello", "notes.txt").getCanonicalFile());

        assertEquals("test.app", PathFinder.getApplicationNameOfComponentOrApplicationName("test.app"));
        assertEquals("test.app", PathFinder.getApplicationNameOfComponentOrApplicationName("test.app.Hello"));

        File zip = write(new File(root, "names.zip"), zip(new Object[] {"com/xView.java", "x", "com/View.java", "v"}));
        assertEquals("v", PathFinder.findAndReadFileFromZip(zip, "View.java"));
        assertNull(PathFinder.findAndReadFileFromZip(zip, "iew.java"));

        PortalRequest request = new PortalRequest(null, null, "test.app.Hello");
        // test.app ships srclib jars and a.app has none; none.app does not exist, so it has no
        // portalapp.xml.
        assertTrue(PathFinder.srcJarAvailable(request, "test.app"));
        assertFalse(PathFinder.srcJarAvailable(request, "a.app"));
        assertTrue(PathFinder.portalXmlAvailable(request, "test.app"));
        assertFalse(PathFinder.portalXmlAvailable(request, "none.app"));
    }
}
