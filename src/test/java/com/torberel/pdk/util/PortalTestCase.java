/*
 * Builds a portal root in a temporary folder and starts a server on it, once per test class. It
 * then gives subclasses HTTP helpers that share one cookie store across requests. startPortal
 * packs the archives with zip and write, passes their full paths to PortalServer.start on port 0,
 * and keeps root and testApp for tests that read or add files. restart starts again on the same
 * root with no archives, so it relies on what the first start unpacked there. get and post reach
 * the server through request, which asks the running server for its port, so they only work
 * between startPortal and stopPortal.
 */
package com.torberel.pdk.util;

import static org.junit.Assert.assertTrue;

import com.torberel.portal.server.PortalServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the stand-in portal, as the README's start does, on a portal root made in a temporary
 * folder: this project's PAR, the PAR test.app (components, services, source jars, a JSP and
 * other files), two PARs a.app and b.app with no components, a service folder and a web
 * application.
 */
public abstract class PortalTestCase {
    /**
     * Path prefix of this project's own components; tests append a component name such as
     * ComponentList or showfile.
     */
    protected static final String UTIL = "/portal/com.torberel.pdk.util.";
    /**
     * Portal root made by startPortal; restart keeps it, so files written by tests stay visible to
     * the restarted server.
     */
    protected static File root;
    /** The private folder of test.app. */
    protected static File testApp;
    /**
     * Replaced by restart, so request always reads the port of the server now running.
     */
    private static Server server;

    @BeforeClass
    public static void startPortal() throws Exception {
        // A new folder for each test class, so files one class writes never reach another class's
        // portal.
        root = Files.createTempDirectory("portal").toFile();
        File archives = new File(root, "archives");
        // Lists the project's PORTAL-INF relative to the working directory, so the tests must run
        // from the project root; if the folder is missing, list returns null and the next line
        // throws.
        String[] utilFiles = new File("src/main/par/PORTAL-INF").list();
        // Flat array of name and content pairs, the layout zip reads: file i sits at slots 2i and
        // 2i+1, so three files take six slots.
        Object[] util = new Object[utilFiles.length * 2];
        for (int i = 0; i < utilFiles.length; i++) {
            util[2 * i] = "PORTAL-INF/" + utilFiles[i];
            util[2 * i + 1] = Files.readAllBytes(new File("src/main/par/PORTAL-INF", utilFiles[i]).toPath());
        }
        write(new File(archives, "com.torberel.pdk.util.par"), zip(util));
        // Three placeholders in order: component name, ClassName value, and raw property elements
        // for the profile.
        String component = "<component name=\"%s\"><component-config><property name=\"ClassName\" value=\"%s\"/>"
                + "</component-config><component-profile>%s</component-profile></component>";
        // Hello gets a profile naming the JSP hello, the application test.app and the file
        // notes.txt; Bye gets an empty profile.
        String app = "<application><components>"
                + String.format(component, "Hello", "com.torberel.pdk.util.fileviewer.PDKReaderComp",
                        "<property name=\"JSP\" value=\"hello\"/><property name=\"Component\" value=\"test.app\"/>"
                        + "<property name=\"File Name\" value=\"notes.txt\"/>")
                + String.format(component, "Bye", "com.torberel.pdk.util.fileviewer.PublicFileComp", "")
                + "</components><services><service name=\"TestService\"/><service name=\"OtherService\"/>"
                + "</services></application>";
        // The two gen.zip files hold the same entry name with different text, so tests can tell
        // which location a reader used.
        write(new File(archives, "test.app.par"), zip(new Object[] {
            "PORTAL-INF/portalapp.xml", app,
            "PORTAL-INF/srclib.api/api.jar", zip(new Object[] {"com/test/Hello.java", "/* API */\npublic class Hello {}\n"}),
            "PORTAL-INF/srclib.core/core.jar", zip(new Object[] {"com/test/Hello.java", "/* CORE */\n",
                "res/msg.properties", "msg=from jar"}),
            "PORTAL-INF/jsp/hello.jsp", "<%@ page language=\"java\" %><b><%= 1 %></b>",
            "PORTAL-INF/conf/settings.xml", "<?xml version=\"1.0\"?>\n<settings><!-- note --><on value=\"true\"/></settings>",
            "PORTAL-INF/notes.txt", "note & text\n",
            "PORTAL-INF/app.properties", "key=value\n",
            "PORTAL-INF/wd/gen.zip", zip(new Object[] {"com/x/View.java", "// PRIVATE\n"}),
            "images/readme.txt", "public readme\n",
            "lib/gen.zip", zip(new Object[] {"com/x/View.java", "// PUBLIC\n"})}));
        // Applications with no components and no services, which the list pages must still show.
        write(new File(archives, "a.app.par"), zip(new Object[] {"PORTAL-INF/portalapp.xml", "<application/>"}));
        write(new File(archives, "b.app.par"), zip(new Object[] {"PORTAL-INF/portalapp.xml", "<application/>"}));
        write(new File(root, "portal/services/TestService/config/service.xml"),
                "<service name=\"TestService\"><!-- note --><property name=\"a\" value=\"1\"/></service>");
        // One //@@begin and //@@end area in a small class, written inside war1 and again beside
        // the webapps folders, so a test can check that a relative path cannot leave the web
        // application.
        byte[] view = zip(new Object[] {"com/x/View.java",
            "class View {\n//@@begin init\nint a = 1;\n//@@end\nint b;\n}\n"});
        write(new File(root, "webapps/war1/WEB-INF/gen.zip"), view);
        write(new File(root, "webapps/outside.zip"), view);
        // The server is handed full archive paths; File.list gives names in no fixed order.
        String[] names = archives.list();
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(archives, names[i]).getPath();
        }
        // Port 0 lets the system choose a free port; request looks it up with
        // PortalServer.getPort.
        server = PortalServer.start(root, 0, names);
        testApp = new File(root, "portal/portalapps/test.app");
        // Installs a fresh cookie store before the first request of the class.
        resetSession();
    }

    @AfterClass
    public static void stopPortal() throws Exception {
        server.stop();
    }

    /** Stops the portal and starts it again on the same root, as a restart does. */
    protected static void restart() throws Exception {
        server.stop();
        // No archives are passed, so the portal runs on what the first start left under root.
        server = PortalServer.start(root, 0, new String[0]);
        // Cookies from the old server would point at a session it no longer has, so the next
        // request opens a new one.
        resetSession();
    }

    /** A new browser: the next request opens a new session. */
    protected static void resetSession() {
        // HttpURLConnection uses this process-wide default; replacing it drops every stored
        // cookie, and ACCEPT_ALL keeps the ones set by 127.0.0.1.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    protected static String get(String path) throws IOException {
        return request(path, null);
    }

    protected static String post(String path, String form) throws IOException {
        return request(path, form);
    }

    /**
     * A null form sends a GET; a non-null form is written as the body, which makes
     * HttpURLConnection send a POST.
     */
    private static String request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + PortalServer.getPort(server) + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // For status 400 and above, getInputStream throws, so the error stream is read instead and
        // tests can assert on error pages.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return read(in);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /** Asserts that the page holds a link with this text to this address. */
    protected static void assertLink(String html, String text, String href) {
        // The address is matched as HTML writes it, with & as &amp;. Quoting makes ? and .
        // literal, and any attributes may follow href. For example, href a?x=1&y=2 matches <a
        // href="a?x=1&amp;y=2" class="l">text</a>.
        String link = "<a href=\"" + Pattern.quote(href.replace("&", "&amp;")) + "\"[^>]*>" + Pattern.quote(text) + "</a>";
        assertTrue(text + " to " + href + " in " + html, Pattern.compile(link).matcher(html).find());
    }

    /** A zip of entry names and contents, each a String or a byte[]. */
    protected static byte[] zip(Object[] entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Reads entries two at a time; an array of odd length throws at entries[i + 1].
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry((String) entries[i]));
            // Byte arrays, such as nested zips, go in unchanged; strings are stored as UTF-8.
            zip.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : ((String) entries[i + 1]).getBytes("UTF-8"));
        }
        // close writes the zip's central directory, so it must come before toByteArray.
        zip.close();
        return bytes.toByteArray();
    }

    protected static File write(File file, Object content) throws IOException {
        // Creates missing parent folders first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Lets tests read back a properties file the server wrote, such as a stored profile.
     */
    protected static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        properties.load(in);
        in.close();
        return properties;
    }
}
