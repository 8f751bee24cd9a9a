// Stand-in for the page framework, written from this project's calls: a link to its reference,
// or, with an onClick event, back to its own component carrying the event and the reference.
package com.torberel.htmlb;

import com.torberel.htmlb.enum_.LinkFontSize;
import com.torberel.htmlb.page.PageContext;

public class Link extends Component {
    private String text;
    private String reference;
    private String target;
    private String onClick;
    private LinkFontSize fontSize;

    public Link(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setFontSize(LinkFontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    public void render(StringBuffer out, PageContext context) {
        String href = onClick == null ? reference : context.eventUrl(onClick, reference);
        out.append("<a href=\"").append(encode(href)).append('"');
        if (target != null) {
            out.append(" target=\"").append(encode(target)).append('"');
        }
        if (fontSize == LinkFontSize.SMALL) {
            out.append(" style=\"font-size:small\"");
        }
        out.append('>').append(encode(text)).append("</a>");
    }
}
