// Stand-in for the page framework, written from this project's calls: a text area named by its
// id; its text is what the current request posted for it.
package com.torberel.htmlb;

import com.torberel.htmlb.page.PageContext;

public class TextEdit extends Component {
    private String text = "";
    private int cols;
    private int rows;

    public TextEdit(String id) {
        this.id = id;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void render(StringBuffer out, PageContext context) {
        out.append("<textarea name=\"").append(encode(id)).append("\" cols=\"").append(cols)
                .append("\" rows=\"").append(rows).append("\">").append(encode(text)).append("</textarea>");
    }
}
