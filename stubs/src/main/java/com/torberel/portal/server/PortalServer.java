// Stand-in for the portal, written from this project's calls: the host's start. It puts the given
// archives into the repository of the portal root, deploys them, and serves each component
// over HTTP on 127.0.0.1 at /portal/APP.COMPONENT; each folder ROOT/webapps/WAR is served as
// the web application /WAR.
package com.torberel.portal.server;

import com.torberel.htmlb.Component;
import com.torberel.portal.prt.component.AbstractPortalComponent;
import com.torberel.portal.prt.deployment.DeploymentManager;
import com.torberel.portal.prt.runtime.PortalRuntime;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class PortalServer {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: PortalServer ROOT PORT [APP.par ...]");
            System.exit(2);
        }
        String[] archives = new String[args.length - 2];
        System.arraycopy(args, 2, archives, 0, archives.length);
        Server server = start(new File(args[0]), Integer.parseInt(args[1]), archives);
        System.out.println("Portal running at http://127.0.0.1:" + getPort(server) + "/portal/");
        server.join();
    }

    public static Server start(File root, int port, String[] archives) throws Exception {
        File repository = new File(root, "deployment");
        repository.mkdirs();
        for (int i = 0; i < archives.length; i++) {
            File archive = new File(archives[i]);
            Files.copy(archive.toPath(), new File(repository, archive.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        DeploymentManager.start(root);

        ContextHandlerCollection contexts = new ContextHandlerCollection();
        ServletContextHandler portal = new ServletContextHandler(contexts, "/", ServletContextHandler.SESSIONS);
        portal.addServlet(new ServletHolder(new PortalServlet()), "/portal/*");
        File[] webapps = new File(root, "webapps").listFiles();
        for (int i = 0; webapps != null && i < webapps.length; i++) {
            if (webapps[i].isDirectory()) {
                ServletContextHandler webapp = new ServletContextHandler(contexts, "/" + webapps[i].getName());
                webapp.setResourceBase(webapps[i].getPath());
                webapp.addServlet(DefaultServlet.class, "/");
            }
        }
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(contexts);
        server.start();
        return server;
    }

    public static int getPort(Server server) {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Runs the component named by the path, one instance of its ClassName for each component. */
    private static class PortalServlet extends HttpServlet {
        private final Map components = new HashMap();

        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter writer = response.getWriter();
            try {
                AbstractPortalComponent component = component(name);
                if (component == null) {
                    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    writer.write("<h1>No portal component " + Component.encode(name) + "</h1>");
                    return;
                }
                component.service(new PortalRequest(request, getServletConfig(), name), new PortalResponse(writer));
            } catch (Throwable thrown) {
                PortalRuntime.getLogger().severe(thrown, "Component " + name + " failed");
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                writer.write("<h1>Error in portal component " + Component.encode(name) + "</h1><pre>"
                        + Component.encode(thrown.toString()) + "</pre>");
            }
            writer.flush();
        }

        private synchronized AbstractPortalComponent component(String name) throws Exception {
            AbstractPortalComponent component = (AbstractPortalComponent) components.get(name);
            if (component == null) {
                String className = DeploymentManager.getInstance().getClassName(name);
                if (className == null) {
                    return null;
                }
                component = (AbstractPortalComponent) Class.forName(className).newInstance();
                components.put(name, component);
            }
            return component;
        }
    }
}
