// Stand-in for the portal runtime, written from this project's calls: the request of a component,
// over the HTTP request.
package com.torberel.portal.server;

import com.torberel.portal.prt.component.IPortalComponentContext;
import com.torberel.portal.prt.component.IPortalComponentProfile;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.component.IPortalComponentURI;
import com.torberel.portal.prt.deployment.DeploymentManager;
import com.torberel.portal.prt.resource.IPropertiesResource;
import com.torberel.portal.prt.resource.IResource;
import com.torberel.portal.prt.resource.IResourceInformation;
import com.torberel.portal.prt.runtime.Logger;
import com.torberel.portal.prt.runtime.PortalRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public class PortalRequest implements IPortalComponentRequest {
    private final HttpServletRequest servletRequest;
    private final ServletConfig servletConfig;
    private final String componentName;

    public PortalRequest(HttpServletRequest servletRequest, ServletConfig servletConfig, String componentName) {
        this.servletRequest = servletRequest;
        this.servletConfig = servletConfig;
        this.componentName = componentName;
    }

    public HttpServletRequest getServletRequest() {
        return servletRequest;
    }

    public String getParameter(String name) {
        return servletRequest.getParameter(name);
    }

    public IPortalComponentURI createPortalComponentURI() {
        return new IPortalComponentURI() {
            private String name;

            public void setContextName(String name) {
                this.name = name;
            }

            public String toString() {
                return "/portal/" + name;
            }
        };
    }

    public Logger getLogger() {
        return PortalRuntime.getLogger();
    }

    public IPortalComponentContext getComponentContext() {
        return getComponentContext(componentName);
    }

    public IPortalComponentContext getComponentContext(final String name) {
        return new IPortalComponentContext() {
            public String getComponentName() {
                return name;
            }

            public IPortalComponentProfile getProfile() {
                return new Profile(DeploymentManager.getInstance().getProfileFile(name));
            }
        };
    }

    public IResource getResource(String name, String type, String path) {
        return new Resource(new File(getPrivateResourcePath(name), "property".equals(type) ? path + ".properties" : path));
    }

    public String getPrivateResourcePath() {
        return getPrivateResourcePath(componentName);
    }

    public String getPrivateResourcePath(String name) {
        return DeploymentManager.getInstance().getPrivatePath(name).getPath();
    }

    public String getPublicResourcePath(String name) {
        return DeploymentManager.getInstance().getPublicPath(name).getPath();
    }

    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    public void putValue(String key, Object value) {
        servletRequest.setAttribute(key, value);
    }

    public Object getValue(String key) {
        return servletRequest.getAttribute(key);
    }

    static Properties load(File file) {
        Properties properties = new Properties();
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Can't read " + file + ": " + e);
            }
        }
        return properties;
    }

    /** A component's profile, read from its file and written back by store(). */
    private static class Profile implements IPortalComponentProfile {
        private final File file;
        private final Properties properties;

        Profile(File file) {
            this.file = file;
            this.properties = load(file);
        }

        public String getProperty(String key) {
            return properties.getProperty(key);
        }

        public void setProperty(String key, String value) {
            properties.setProperty(key, value);
        }

        public void store() {
            try {
                DeploymentManager.storeProfile(file, properties);
            } catch (IOException e) {
                throw new IllegalStateException("Can't write " + file + ": " + e);
            }
        }
    }

    private static class Resource implements IPropertiesResource, IResourceInformation {
        private final File file;

        Resource(File file) {
            this.file = file;
        }

        public IResourceInformation getResourceInformation() {
            return this;
        }

        public String getSource() {
            return file.getPath();
        }

        public String getAttributeValue(String name) {
            return load(file).getProperty(name);
        }
    }
}
