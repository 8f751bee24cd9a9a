// Stand-in for the portal runtime, written from this project's calls: the response of a
// component, over the HTTP response.
package com.torberel.portal.server;

import com.torberel.portal.prt.component.IPortalComponentResponse;

import java.io.PrintWriter;

public class PortalResponse implements IPortalComponentResponse {
    private final PrintWriter writer;

    public PortalResponse(PrintWriter writer) {
        this.writer = writer;
    }

    public PrintWriter getWriter() {
        return writer;
    }

    public void write(String text) {
        writer.write(text);
    }
}
