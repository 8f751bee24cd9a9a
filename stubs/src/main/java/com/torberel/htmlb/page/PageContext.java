// Stand-in for the page framework, written from this project's calls: the address of the page's
// component and the components of the form rendered last, by id.
package com.torberel.htmlb.page;

import com.torberel.htmlb.Component;
import com.torberel.htmlb.Form;
import com.torberel.htmlb.TextEdit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageContext {
    /** The request parameters that carry an event and the reference of a clicked link. */
    public static final String EVENT = "htmlbevt";
    public static final String REFERENCE = "htmlbref";

    private String url;
    private Map components = new HashMap();

    public Component getComponentForId(String id) {
        return (Component) components.get(id);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The address that fires the event on this page, with the reference of a link.
     */
    public String eventUrl(String event, String reference) {
        try {
            return url + "?" + EVENT + "=" + URLEncoder.encode(event, "UTF-8")
                    + (reference == null ? "" : "&" + REFERENCE + "=" + URLEncoder.encode(reference, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void add(Component component) {
        if (component.getId() != null) {
            components.put(component.getId(), component);
        }
    }

    /**
     * Gives the components of the last rendered form the values the request posted for them.
     */
    void takeInput(String url, Map parameters) {
        this.url = url;
        for (Iterator it = components.values().iterator(); it.hasNext();) {
            Component component = (Component) it.next();
            String[] values = (String[]) parameters.get(component.getId());
            if (component instanceof TextEdit && values != null) {
                ((TextEdit) component).setText(values[0]);
            }
        }
    }

    String render(Form form) {
        components.clear();
        StringBuffer out = new StringBuffer();
        form.render(out, this);
        return out.toString();
    }
}
