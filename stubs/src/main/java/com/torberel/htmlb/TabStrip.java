// Stand-in for the page framework, written from this project's calls: tab titles that fire their
// onSelect event, and the content of the selected tab only.
package com.torberel.htmlb;

import com.torberel.htmlb.page.PageContext;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TabStrip extends Component {
    private Map tabs = new TreeMap();
    private int selection;

    public TabStrip(String id) {
        this.id = id;
    }

    public TabStripItem addTab(int index) {
        TabStripItem tab = new TabStripItem();
        tabs.put(Integer.valueOf(index), tab);
        return tab;
    }

    public void setSelection(int index) {
        selection = index;
    }

    public void render(StringBuffer out, PageContext context) {
        out.append("<div class=\"tabs\">");
        for (Iterator it = tabs.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            TabStripItem tab = (TabStripItem) entry.getValue();
            boolean selected = ((Integer) entry.getKey()).intValue() == selection;
            out.append(selected ? " <b>" : " ");
            out.append("<a href=\"").append(encode(context.eventUrl(tab.getOnSelect(), null))).append("\">");
            out.append(encode(tab.getTitle())).append("</a>").append(selected ? "</b>" : "");
        }
        out.append("</div>\n");
        TabStripItem selectedTab = (TabStripItem) tabs.get(Integer.valueOf(selection));
        if (selectedTab != null) {
            out.append("<div class=\"tab\">");
            selectedTab.render(out, context);
            out.append("</div>");
        }
    }
}
