// Stand-in for the portal runtime, written from this project's calls.
package com.torberel.portal.prt.component;

import java.io.PrintWriter;

public interface IPortalComponentResponse {
    PrintWriter getWriter();

    void write(String text);
}
