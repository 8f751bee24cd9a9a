// Stand-in for the page framework, written from this project's calls: the click on a link.
package com.torberel.htmlb.event;

public class LinkClickEvent extends Event {
    private final String ref;

    public LinkClickEvent(String ref) {
        this.ref = ref;
    }

    /** The reference of the link that was clicked. */
    public String getRef() {
        return ref;
    }
}
