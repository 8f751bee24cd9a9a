// Stand-in for the page framework, written from this project's calls: a page kept for a user's
// session, initialized once, given the events of its requests, and rendered into a fresh form.
package com.torberel.htmlb.page;

import com.torberel.htmlb.Form;
import com.torberel.htmlb.event.Event;
import com.torberel.htmlb.event.LinkClickEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public abstract class DynPage {
    private Object request;
    private Form form;
    private PageContext pageContext = new PageContext();
    private boolean initialized;

    public abstract void doInitialization() throws PageException;

    public abstract void doProcessAfterInput() throws PageException;

    public abstract void doProcessBeforeOutput() throws PageException;

    public Form getForm() {
        return form;
    }

    public Object getRequest() {
        return request;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    /**
     * Runs one request through the page and returns the HTML of its form. Event name X calls the
     * public method onX(Event); a name that already reads onX names the method itself.
     */
    public String process(Object request, String url, Map parameters) throws Exception {
        this.request = request;
        pageContext.takeInput(url, parameters);
        if (!initialized) {
            initialized = true;
            doInitialization();
        }
        String event = parameter(parameters, PageContext.EVENT);
        if (event != null && event.length() > 0) {
            doProcessAfterInput();
            String method = event.startsWith("on") && event.length() > 2 && Character.isUpperCase(event.charAt(2))
                    ? event : "on" + Character.toUpperCase(event.charAt(0)) + event.substring(1);
            String ref = parameter(parameters, PageContext.REFERENCE);
            try {
                getClass().getMethod(method, new Class[] {Event.class})
                        .invoke(this, new Object[] {ref == null ? new Event() : new LinkClickEvent(ref)});
            } catch (NoSuchMethodException e) {
                throw new PageException("No handler " + method + " for the event " + event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw (Exception) e.getCause();
            }
        }
        form = new Form();
        doProcessBeforeOutput();
        return pageContext.render(form);
    }

    private static String parameter(Map parameters, String name) {
        String[] values = (String[]) parameters.get(name);
        return values == null ? null : values[0];
    }
}
