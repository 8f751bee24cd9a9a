// Stand-in for the page framework, written from this project's calls: the page's form, posted
// back to its own component.
package com.torberel.htmlb;

import com.torberel.htmlb.page.PageContext;

public class Form extends Container {
    public void render(StringBuffer out, PageContext context) {
        out.append("<form method=\"post\" action=\"").append(encode(context.getUrl())).append("\">");
        renderChildren(out, context);
        out.append("</form>");
    }
}
