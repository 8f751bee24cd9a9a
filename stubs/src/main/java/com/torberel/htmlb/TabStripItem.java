// Stand-in for the page framework, written from this project's calls: one tab of a TabStrip.
package com.torberel.htmlb;

import com.torberel.htmlb.page.PageContext;

public class TabStripItem extends Container {
    private String title;
    private String onSelect;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setOnSelect(String onSelect) {
        this.onSelect = onSelect;
    }

    public String getOnSelect() {
        return onSelect;
    }

    public void render(StringBuffer out, PageContext context) {
        renderChildren(out, context);
    }
}
