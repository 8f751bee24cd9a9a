// Stand-in for the page framework, written from this project's calls: a button that posts the
// form with its onClick event.
package com.torberel.htmlb;

import com.torberel.htmlb.page.PageContext;

public class Button extends Component {
    private String text;
    private String onClick;

    public Button(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    public void render(StringBuffer out, PageContext context) {
        out.append("<button type=\"submit\" name=\"").append(PageContext.EVENT).append("\" value=\"")
                .append(encode(onClick)).append("\">").append(encode(text)).append("</button>");
    }
}
