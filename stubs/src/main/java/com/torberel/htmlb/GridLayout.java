// Stand-in for the page framework, written from this project's calls: a table of components.
package com.torberel.htmlb;

import com.torberel.htmlb.page.PageContext;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class GridLayout extends Component {
    private Map rows = new TreeMap();

    public void addComponent(int row, int column, Component component) {
        Integer key = Integer.valueOf(row);
        if (!rows.containsKey(key)) {
            rows.put(key, new TreeMap());
        }
        ((Map) rows.get(key)).put(Integer.valueOf(column), component);
    }

    public void render(StringBuffer out, PageContext context) {
        out.append("<table>");
        for (Iterator r = rows.values().iterator(); r.hasNext();) {
            out.append("<tr>");
            for (Iterator c = ((Map) r.next()).values().iterator(); c.hasNext();) {
                Component component = (Component) c.next();
                out.append("<td>");
                context.add(component);
                component.render(out, context);
                out.append("</td>");
            }
            out.append("</tr>\n");
        }
        out.append("</table>");
    }
}
