package com.torberel.pdk.util.fileviewer;

import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.deployment.DeploymentManager;
import com.torberel.portal.prt.deployment.descriptor.IApplication;
import com.torberel.portal.prt.resource.IPropertiesResource;
import com.torberel.portal.prt.resource.IResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Suche
 */
public class PathFinder {
public final static FilenameFilter JAR_FILEFILTER = new FilenameFilter() {
  public boolean accept(File dir, String name) {
    return name.endsWith(".jar");
  }
};
public static String findAndReadFileFromZip(File file, String fileName) throws IOException {
  String fileContent = null;
  try (ZipFile srcJar = new ZipFile(file)) {
    Enumeration eZipEntries = srcJar.entries();
    while (eZipEntries.hasMoreElements()) {
      ZipEntry currentZipEntry = (ZipEntry)eZipEntries.nextElement();
      if (currentZipEntry.isDirectory())
        continue;
      String entryName = currentZipEntry.getName();
      int index = entryName.lastIndexOf(fileName);
      //check if string ends or a path before the file is available!
      if (entryName.endsWith(fileName) && (index == 0 || (index > 0 && (entryName.charAt(index-1) == '/')))) {
        fileContent = readStreamToString(srcJar.getInputStream(currentZipEntry));
        break;
      }
    }
  }
  return fileContent;
}

public static IPropertiesResource getPropertyFile (IPortalComponentRequest request, String comp) {
  String propfile = comp.substring(comp.lastIndexOf(".")+1);
  propfile="profiles//"+propfile;

  IPropertiesResource prop = (IPropertiesResource) request.getResource(comp,"property",propfile);
  return prop;
}

public static String getJSPnativPath (IPortalComponentRequest request, String comp) {

  IPropertiesResource prop = getPropertyFile(request,comp);

  String jspname = prop.getAttributeValue("JSP");
  String path ="jsp/";
  path=path+jspname;
  path=path+".jsp";
  IResource resource = request.getResource(request.getComponentContext(comp).getComponentName(),"jsp",path);

  return resource.getResourceInformation().getSource();
}
public static String getJSPPath (IPortalComponentRequest request, String src, String comp) {
  String path ="pagelet/";
  path=path+src;
  IResource resource = request.getResource(request.getComponentContext(comp).getComponentName(),"jsp",path);
  return resource.getResourceInformation().getSource();
}
public static String getPrivatePath (IPortalComponentRequest request, String src, String comp) {
  return request.getPrivateResourcePath(comp) + "/" + src;
}
public static String getPublicPath (IPortalComponentRequest request, String src, String comp) {
  return (request.getPublicResourcePath(comp) + "/" + src);
}
  public static String getPropertyPath (IPortalComponentRequest request){
    String compname = request.getComponentContext().getComponentName();
    compname=compname.substring(compname.lastIndexOf(".")+1);
    compname="profiles//"+compname;
    IResource resource = request.getResource(request.getComponentContext().getComponentName(),"property",compname);
    return resource.getResourceInformation().getSource();
  }
  public static String getPropertyPath (IPortalComponentRequest request,String comp){
    String compname = request.getComponentContext(comp).getComponentName();
    compname=compname.substring(compname.lastIndexOf(".")+1);
    compname="profiles//"+compname;
    IResource resource = request.getResource(request.getComponentContext(comp).getComponentName(),"property",compname);
    return resource.getResourceInformation().getSource();
  }
  /**
   * Searching for a file in all the deployed components directories of a
   * given application.
   * In case more than one file of this name exist and <code>fullSrc</code>
   * contains slashes, the last one whose path ends with <code>fullSrc</code>
   * is returned (or <code>null</code> if none does); without slashes, the
   * first one in the list is returned.
   * @param comp the application or component name.
   * @param fullSrc the full path where the component is supposed to be
   * at.
   * @return the <code>File</code> object.
   */
  public static File findBestFileInApplication(String comp, String fullSrc) {
    File[] filesInApplication = findFilesInApplication(comp, fullSrc);
    File fileToShow= null;
    if(filesInApplication.length==1) { // one file only. That's it...
      fileToShow= filesInApplication[0];
    } else if(filesInApplication.length>1) { // Many files found. Has to choose one...
      // Has source as 'Q:/oh/nd/acxb' and not only 'ghj.java' (i.e. no 'slashes').
      // Take the last one that really ends with the desired full source path.
      if(fullSrc.lastIndexOf('/')!=-1) {
        for(int i=0; i<filesInApplication.length; i++) {
          File file = filesInApplication[i];
          String absolutePath = file.getAbsolutePath().replace('\\','/');
          if(absolutePath.endsWith(fullSrc)) {
            fileToShow= filesInApplication[i];
          }
        }
      } else { // Doesn't have. (i.e. only 'aja.java'). Take the first one.
        fileToShow= filesInApplication[0];
      } // full source path format
    } // many files in application
    return fileToShow;
  } // findBestFileInApplication

  public static File[] getSrcJarFiles(IPortalComponentRequest request, String comp) {
    File[] srcPaths = getComponentSrcPaths(request, comp);
    
    ArrayList retVal = new ArrayList();
    
    for (int i = 0; i < srcPaths.length; i++) {
      File srcPath = srcPaths[i];
      if (srcPath.exists() && srcPath.isDirectory()) {
        File[] jarFiles = srcPath.listFiles(JAR_FILEFILTER);
        if (jarFiles != null) {
          retVal.addAll(Arrays.asList(jarFiles));
        }
      }
    }
    return (File[]) retVal.toArray(new File[retVal.size()]);
  }
  
  public static File[] getComponentSrcPaths(IPortalComponentRequest request, String comp) {
    File privateResourcePath = findApplicationOrComponentPrivatePath(comp);
    
    File apiSrcPath = new File(privateResourcePath, "srclib.api");
    File coreSrcPath = new File(privateResourcePath, "srclib.core");

    return new File[] { apiSrcPath, coreSrcPath };
  }

  public static Iterator returnSrcFilenames(IPortalComponentRequest request, String comp) {
    List javaFiles= new ArrayList();
    File[] srcJars = getSrcJarFiles(request, comp);
    
    for (int i = 0; i < srcJars.length; i++) {
      try {
        ZipFile srcJar = new ZipFile(srcJars[i]);
        Enumeration srcJarZipEntries = srcJar.entries();
        while (srcJarZipEntries.hasMoreElements()) {
          ZipEntry entry = (ZipEntry)srcJarZipEntries.nextElement();
          if (!entry.isDirectory()) {
            String fileName = entry.getName(); 
            if (fileName.endsWith(".java")) {
              javaFiles.add(fileName);
            }
          }
        }
        srcJar.close();
        
      } catch (IOException ignore) {
      }
    }
    return javaFiles.iterator();
  }

  /**
   * Reads the whole stream into a string.
   * @param in the stream to read.
   * @return a String where line breaks are NOT escaped by a "\".
   * @throws IOException - in case an IOException occurs when reading from the stream.
   */
  public static String readStreamToString(InputStream in) throws IOException {
    StringWriter sWriter = new StringWriter();
    BufferedWriter bsWriter = new BufferedWriter(sWriter);
    Reader inRead = new BufferedReader(new InputStreamReader(in));
    
    int count;
    char[] buf = new char[10000];
    while( -1 != (count= inRead.read(buf)) ) {
     bsWriter.write(buf, 0, count);
    }
    
    bsWriter.flush();
    String wholeFile = sWriter.toString();
    return wholeFile;
  }

  /**
   * Find the file in all the components private folders of the given application name.
   * @param applicationName the name of the application to search in.
   * @param fileName the name of the file to search for with all it's slashes.
   * @return the <code>File</code>'s in search.
   */
  public static File[] findFilesInApplication(String applicationName, String fileName) {
    //-- make this function appear like filename or full path,
    // still work correct.
    fileName= fileName.replace('\\', '/');
    int lastSlashIndex= fileName.lastIndexOf('/');
    if(lastSlashIndex!=-1) {
      fileName= fileName.substring(lastSlashIndex+1);
    } //--
    
    File privatePath= findApplicationOrComponentPrivatePath(applicationName);
    List list= recursiveFindFiles(privatePath, fileName);
    return (File[])list.toArray(new File[list.size()]);
  }

  public static File findApplicationOrComponentPrivatePath(String applicationName) {
    applicationName = getApplicationNameOfComponentOrApplicationName(applicationName);
    File privatePath= new File(
        new File(DeploymentManager.getInstance().getAutoDeploymentPath(), "../portal/portalapps"),
        applicationName);
    return privatePath;
  }

  public static String getApplicationNameOfComponentOrApplicationName(String name) {
    DeploymentManager instance = DeploymentManager.getInstance();
    IApplication application= instance.getApplicationFromRepository(name);
    if(application==null && name.lastIndexOf('.')!=-1) {
      name= name.substring(0, name.lastIndexOf('.'));
    }
    return name;
  }
  /**
   * Recursively find files under the <code>path</code> files that match
   * <code>fileName</code>.
   * @param path the directory to search in.
   * @param fileName the file name to match.
   * @return a list of files matching that name.
   */
  public static List recursiveFindFiles(File path, String fileName) {
    List retVal= new ArrayList();
    File[] files= path.listFiles();
    if(files!=null) {
      for(int i=0; i<files.length; i++) {
        File file= files[i];
        if(file.isFile() && file.getName().equalsIgnoreCase(fileName)) {
          retVal.add(file);
        } else if(file.isDirectory()) {
          retVal.addAll(recursiveFindFiles(file, fileName));
        }
      }
    }
    return retVal;
  }
  /**
   * Recursively find files under the <code>path</code> files that are
   * accepted by the <code>filter</code>.
   * @param path the directory to search in.
   * @param filter the filter object.
   * @return a list of files accepted by the filter.
   */
  public static List recursiveFindFiles(File path, FileFilter filter) {
    List retVal= new ArrayList();
    File[] files= path.listFiles();
    if(files!=null) {
      for(int i=0; i<files.length; i++) {
        File file= files[i];
        if(file.isFile() && filter.accept(file)) {
          retVal.add(file);
        } else if(file.isDirectory()) {
          retVal.addAll(recursiveFindFiles(file, filter));
        }
      }
    }
    return retVal;
  }
  
  public static boolean portalXmlAvailable (IPortalComponentRequest request, String comp) {
    String portalXmlPath = getPrivatePath(request, "portalapp.xml", comp);
    File portalXmlFile= new File(portalXmlPath);
    return portalXmlFile.isFile();
  }
  
  public static boolean srcJarAvailable(IPortalComponentRequest request, String comp) {
    return getSrcJarFiles(request, comp).length > 0;
  }
  
}
