/*
 * Drives the MassParRemover page through get and post: it fetches the page, posts application
 * names with the remove event, then checks the report text and that the application's archive and
 * folders under root are gone.
 */
package com.torberel.pdk.util.remove;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torberel.pdk.util.PortalTestCase;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;

public class MassParRemoverTest extends PortalTestCase {
    private static final String PAGE = UTIL + "MassParRemover";

    /**
     * The page is fetched before the post, so the post always follows a rendered form. The names
     * are URL-encoded into the removeThem field, and htmlbevt is the parameter that carries the
     * event name.
     */
    private static String remove(String names) throws Exception {
        get(PAGE);
        return post(PAGE, "removeThem=" + URLEncoder.encode(names, "UTF-8") + "&htmlbevt=remove");
    }

    @Test
    public void removesTheNamedApplicationFromTheRepositoryAndLocally() throws Exception {
        String page = get(PAGE);
        assertTrue(page.contains("<h4>Applications in Repository</h4>"));
        assertTrue(page.indexOf("a.app<br>") >= 0);
        // The repository list is sorted by archive file name, so a.app must appear before
        // com.torberel.pdk.util.
        assertTrue(page.indexOf("a.app<br>") < page.indexOf("com.torberel.pdk.util<br>"));
        assertTrue(page.contains("<textarea name=\"removeThem\""));
        assertTrue(page.contains("<button type=\"submit\" name=\"htmlbevt\" value=\"remove\">"));

        page = remove("a.app");
        assertTrue(page.contains("<h2>---Report from last action---</h2>a.app removed from repository succesfully.<br>"
                + "a.app removed locally succesfully.<br>"));
        // These paths are the repository archive and the private folder laid out by
        // DeploymentManager.
        assertFalse(new File(root, "deployment/a.app.par").exists());
        assertFalse(new File(root, "portal/portalapps/a.app").exists());
        assertFalse(page.contains("a.app<br>"));
    }

    @Test
    public void eachNameSeparatedBySpacesCommasOrLinesIsRemovedOrReported() throws Exception {
        // A comma followed by a newline, and a single space, both act as separators here, giving
        // three names: b.app, none.app and test.app.
        String page = remove("b.app,\nnone.app test.app");
        assertTrue(page.contains("b.app removed locally succesfully.<br>"));
        // none.app is neither in the repository nor deployed locally, so both of its removals
        // report a failure.
        assertTrue(page.contains("none.app. While trying to remove application from repository: none.app<br>"));
        assertTrue(page.contains("none.app is deployed locally. While trying to remove application locally: none.app<br>"));
        assertTrue(page.contains("test.app removed from repository succesfully.<br>test.app removed locally succesfully.<br>"));
        // portalapps/APP is the public folder, so test.app's public entries must be gone as well.
        assertFalse(new File(root, "portalapps/test.app").exists());
        assertFalse(new File(root, "deployment/b.app.par").exists());
    }
}
