// Stand-in for the portal runtime, written from this project's calls: the repository of
// application archives in ROOT/deployment and their deployment into the portal root.
//   ROOT/deployment/APP.par          the repository; each archive holds PORTAL-INF/portalapp.xml
//   ROOT/portal/portalapps/APP/      the private folder: the archive's PORTAL-INF/ entries
//   ROOT/portal/portalapps/APP/profiles/COMPONENT.properties   a component's profile
//   ROOT/portalapps/APP/             the public folder: the archive's other entries
package com.torberel.portal.prt.deployment;

import com.torberel.portal.prt.deployment.descriptor.IApplication;
import com.torberel.portal.prt.deployment.descriptor.IComponent;
import com.torberel.portal.prt.deployment.descriptor.IComponentList;
import com.torberel.portal.prt.deployment.descriptor.IDescriptor;
import com.torberel.portal.prt.deployment.descriptor.IService;
import com.torberel.portal.prt.deployment.descriptor.IServiceList;
import com.torberel.portal.prt.runtime.PortalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeploymentManager {
    private static final String PORTAL_INF = "PORTAL-INF/";
    private static DeploymentManager instance;
    private final File root;

    private DeploymentManager(File root) {
        this.root = root;
    }

    /**
     * Opens the portal root and deploys every archive of the repository whose private folder is
     * missing (called by the start).
     */
    public static void start(File root) throws IOException {
        instance = new DeploymentManager(root);
        List catalog = instance.getPARCatalog();
        for (int i = 0; i < catalog.size(); i++) {
            String name = (String) catalog.get(i);
            String app = name.substring(0, name.length() - ".par".length());
            if (!instance.getPrivatePath(app).exists()) {
                instance.deploy(app);
            }
        }
    }

    public static DeploymentManager getInstance() {
        return instance;
    }

    public String getAutoDeploymentPath() {
        return new File(root, "deployment").getPath();
    }

    /** The file names of the archives in the repository, sorted. */
    public List getPARCatalog() {
        String[] names = new File(getAutoDeploymentPath()).list();
        List catalog = new ArrayList();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].endsWith(".par")) {
                catalog.add(names[i]);
            }
        }
        Collections.sort(catalog);
        return catalog;
    }

    public IApplication[] getApplicationsFromRepository() {
        List catalog = getPARCatalog();
        IApplication[] applications = new IApplication[catalog.size()];
        for (int i = 0; i < applications.length; i++) {
            String name = (String) catalog.get(i);
            applications[i] = read(name.substring(0, name.length() - ".par".length()));
        }
        return applications;
    }

    /** null for a name the repository does not hold. */
    public IApplication getApplicationFromRepository(String name) {
        return read(name);
    }

    public IDescriptor getDeploymentDescriptorFromRepository(String name) {
        return read(name);
    }

    public void removeApplicationFromRepository(String name) throws PortalException {
        if (!inRepository(name) || !archive(name).delete()) {
            throw new PortalException("The repository holds no application " + name + ". ");
        }
    }

    public void removeApplication(String name) throws PortalException {
        File applications = new File(root, "portal/portalapps");
        String[] deployed = applications.list();
        if (deployed == null || !Arrays.asList(deployed).contains(name)) {
            throw new PortalException("No application " + name + " is deployed locally. ");
        }
        delete(new File(applications, name));
        delete(new File(root, "portalapps/" + name));
    }

    /** The application of a name: the name itself when the repository holds it, else the name less its last dotted part. */
    public String applicationOf(String name) {
        int dot = name.lastIndexOf('.');
        return inRepository(name) || dot < 0 ? name : name.substring(0, dot);
    }

    public File getPrivatePath(String name) {
        return new File(root, "portal/portalapps/" + applicationOf(name));
    }

    public File getPublicPath(String name) {
        return new File(root, "portalapps/" + applicationOf(name));
    }

    /** The profile file of the component app.component. */
    public File getProfileFile(String component) {
        return new File(getPrivatePath(component),
                "profiles/" + component.substring(component.lastIndexOf('.') + 1) + ".properties");
    }

    /** The ClassName of the component app.component, or null when there is no such component. */
    public String getClassName(String component) {
        String app = applicationOf(component);
        Application application = read(app);
        for (int i = 0; application != null && i < application.components.getLength(); i++) {
            Entry entry = application.components.item(i);
            if (component.equals(app + "." + entry.name)) {
                return entry.config.getProperty("ClassName");
            }
        }
        return null;
    }

    private boolean inRepository(String name) {
        return name != null && getPARCatalog().contains(name + ".par");
    }

    private File archive(String name) {
        return new File(getAutoDeploymentPath(), name + ".par");
    }

    private void deploy(String app) throws IOException {
        File privatePath = getPrivatePath(app);
        privatePath.mkdirs();
        ZipFile zip = new ZipFile(archive(app));
        try {
            for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                File target = name.startsWith(PORTAL_INF)
                        ? new File(privatePath, name.substring(PORTAL_INF.length()))
                        : new File(getPublicPath(app), name);
                target.getParentFile().mkdirs();
                Files.copy(zip.getInputStream(entry), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            zip.close();
        }
        Application application = read(app);
        for (int i = 0; i < application.components.getLength(); i++) {
            Entry component = application.components.item(i);
            storeProfile(getProfileFile(app + "." + component.name), component.profile);
        }
    }

    /** Writes a component's profile to its file. */
    public static void storeProfile(File file, Properties profile) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            profile.store(out, null);
        } finally {
            out.close();
        }
    }

    /** Reads the descriptor from the archive; null when the repository does not hold the name. */
    private Application read(String name) {
        if (!inRepository(name)) {
            return null;
        }
        Application application = new Application(name);
        try {
            ZipFile zip = new ZipFile(archive(name));
            try {
                ZipEntry descriptor = zip.getEntry(PORTAL_INF + "portalapp.xml");
                if (descriptor == null) {
                    return application;
                }
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(zip.getInputStream(descriptor));
                NodeList components = document.getElementsByTagName("component");
                for (int i = 0; i < components.getLength(); i++) {
                    Element element = (Element) components.item(i);
                    Entry component = new Entry(element.getAttribute("name"));
                    readProperties(element, "component-config", component.config);
                    readProperties(element, "component-profile", component.profile);
                    application.components.list.add(component);
                }
                NodeList services = document.getElementsByTagName("service");
                for (int i = 0; i < services.getLength(); i++) {
                    application.services.list.add(new Entry(((Element) services.item(i)).getAttribute("name")));
                }
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the descriptor of " + name + ": " + e);
        }
        return application;
    }

    private static void readProperties(Element component, String tag, Properties properties) {
        NodeList sections = component.getElementsByTagName(tag);
        for (int i = 0; i < sections.getLength(); i++) {
            NodeList list = ((Element) sections.item(i)).getElementsByTagName("property");
            for (int j = 0; j < list.getLength(); j++) {
                Element property = (Element) list.item(j);
                properties.setProperty(property.getAttribute("name"), property.getAttribute("value"));
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static class Application implements IDescriptor, IApplication {
        private final String name;
        private final Entries components = new Entries();
        private final Entries services = new Entries();

        Application(String name) {
            this.name = name;
        }

        public IApplication getApplication() {
            return this;
        }

        public String getName() {
            return name;
        }

        public IComponentList getComponents() {
            return components;
        }

        public IServiceList getServices() {
            return services;
        }
    }

    /** A component (with its config and profile) or a service. */
    private static class Entry implements IComponent, IService {
        private final String name;
        private final Properties config = new Properties();
        private final Properties profile = new Properties();

        Entry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static class Entries implements IComponentList, IServiceList {
        private final List list = new ArrayList();

        public int getLength() {
            return list.size();
        }

        public Entry item(int index) {
            return (Entry) list.get(index);
        }
    }
}
