// Stand-in for the page framework, written from this project's calls: the common base of the
// components, rendered as plain HTML.
package com.torberel.htmlb;

import com.torberel.htmlb.page.PageContext;

public abstract class Component {
    protected String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Writes this component as HTML; the context gives the page's address for events.
     */
    public abstract void render(StringBuffer out, PageContext context);

    /**
     * Encodes text for HTML content and attribute values.
     */
    public static String encode(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
