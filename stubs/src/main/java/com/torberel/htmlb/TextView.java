// Stand-in for the page framework, written from this project's calls: a text, HTML-encoded.
package com.torberel.htmlb;

import com.torberel.htmlb.enum_.TextViewDesign;
import com.torberel.htmlb.page.PageContext;

public class TextView extends Component {
    private String text;
    private TextViewDesign design;

    public TextView(String text) {
        this.text = text;
    }

    public void setDesign(TextViewDesign design) {
        this.design = design;
    }

    public void render(StringBuffer out, PageContext context) {
        String tag = design == null ? "span" : design.getTag();
        out.append('<').append(tag).append('>').append(encode(text)).append("</").append(tag).append('>');
    }
}
