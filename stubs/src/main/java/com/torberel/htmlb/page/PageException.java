// Stand-in for the page framework, written from this project's calls.
package com.torberel.htmlb.page;

public class PageException extends Exception {
    public PageException(String message) {
        super(message);
    }
}
