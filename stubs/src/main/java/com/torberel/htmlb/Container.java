// Stand-in for the page framework, written from this project's calls: a component that holds
// other components and raw HTML in the order they were added.
package com.torberel.htmlb;

import com.torberel.htmlb.page.PageContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Container extends Component {
    private List children = new ArrayList();

    public void addComponent(Component component) {
        children.add(component);
    }

    public void addRawText(String html) {
        children.add(html);
    }

    protected void renderChildren(StringBuffer out, PageContext context) {
        for (Iterator it = children.iterator(); it.hasNext();) {
            Object child = it.next();
            if (child instanceof Component) {
                context.add((Component) child);
                ((Component) child).render(out, context);
            } else {
                out.append(child);
            }
        }
    }
}
