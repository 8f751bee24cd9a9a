// Stand-in for the page framework, written from this project's calls: the designs of a TextView.
package com.torberel.htmlb.enum_;

public enum TextViewDesign {
    HEADER1("h1"), HEADER2("h2"), HEADER3("h3"), EMPHASIZED("em");

    private final String tag;

    TextViewDesign(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
